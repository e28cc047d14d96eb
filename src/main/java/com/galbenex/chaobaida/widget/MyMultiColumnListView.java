/*
 * Installs its own scroll listener in the constructor, so callers use setOnLoadMoreListener and
 * setOnScroll instead. A load-more request fires at most once until onLoadMoreComplete or a new
 * adapter resets it. It never fires again after setLoadingMoreComplete(false).
 */
package com.galbenex.chaobaida.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.huewu.pla.lib.MultiColumnListView;

/**
 * The two-column item list. It asks its OnLoadMoreListener for more when the user reaches the
 * end, and tells its OnScroll whether the user moves down or back up the list.
 */
public class MyMultiColumnListView extends MultiColumnListView {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	public interface OnScroll {
		void onScrollDown();

		void onScrollUp();
	}

	private OnLoadMoreListener onLoadMoreListener;
	private OnScroll onScroll;
	private boolean loadingMore;
	private boolean canLoadMore = true;
	private int lastFirstVisible;

	public MyMultiColumnListView(Context context) {
		this(context, null);
	}

	public MyMultiColumnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(new OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// Direction is judged by the first visible position alone: moving from 4 to 6 is
				// down, from 6 to 4 is up, and an unchanged position reports nothing.
				if (onScroll != null && firstVisibleItem != lastFirstVisible) {
					if (firstVisibleItem > lastFirstVisible)
						onScroll.onScrollDown();
					else
						onScroll.onScrollUp();
				}
				lastFirstVisible = firstVisibleItem;
				ListAdapter adapter = getAdapter();
				// A list that holds only headers and footers never asks for more, which keeps an
				// empty list from firing load-more on its first layout.
				boolean hasRows = adapter != null
						&& adapter.getCount() > getHeaderViewsCount() + getFooterViewsCount();
				if (hasRows && canLoadMore && !loadingMore && onLoadMoreListener != null
						&& firstVisibleItem + visibleItemCount >= totalItemCount) {
					loadingMore = true;
					onLoadMoreListener.onLoadMore();
				}
			}
		});
	}

	/**
	 * A new list: its end may ask for more again.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		loadingMore = false;
		canLoadMore = true;
		super.setAdapter(adapter);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		onLoadMoreListener = listener;
	}

	public void setOnScroll(OnScroll onScroll) {
		this.onScroll = onScroll;
	}

	/**
	 * The page asked for came: the end may ask for more again.
	 */
	public void onLoadMoreComplete() {
		loadingMore = false;
	}

	/**
	 * false stops load-more for good: the last page came.
	 */
	public void setLoadingMoreComplete(boolean canLoadMore) {
		this.canLoadMore = canLoadMore;
	}
}
