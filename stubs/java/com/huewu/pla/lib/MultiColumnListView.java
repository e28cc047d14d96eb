package com.huewu.pla.lib;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.huewu.pla.lib.internal.PLA_AbsListView;

/**
 * Stand-in for PinterestLikeAdapterView's MultiColumnListView: lays its adapter's items out in two
 * columns, row by row, between the header and footer views.
 */
public class MultiColumnListView extends PLA_AbsListView {
	private static final int COLUMNS = 2;

	public MultiColumnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Items are paired into rows here, so positions the list reports are row numbers, unlike
		// the library's staggered columns, which keep item positions.
		super.setAdapter(adapter == null ? null : new RowAdapter(adapter));
	}

	private static class RowAdapter extends BaseAdapter {
		private final ListAdapter items;

		RowAdapter(ListAdapter items) {
			this.items = items;
			items.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		public int getCount() {
			return (items.getCount() + COLUMNS - 1) / COLUMNS;
		}

		public Object getItem(int row) {
			return items.getItem(row * COLUMNS);
		}

		public long getItemId(int row) {
			return row;
		}

		public View getView(int row, View convertView, ViewGroup parent) {
			LinearLayout line = new LinearLayout(parent.getContext());
			line.setOrientation(LinearLayout.HORIZONTAL);
			for (int i = row * COLUMNS; i < (row + 1) * COLUMNS; i++) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
						ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
				line.addView(i < items.getCount() ? items.getView(i, null, line) : new View(
						parent.getContext()), params);
			}
			return line;
		}
	}
}
