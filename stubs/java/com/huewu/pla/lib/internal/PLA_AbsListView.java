/*
 * A plain ListView here, unlike the library's own adapter-view base.
 */
package com.huewu.pla.lib.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Stand-in for PinterestLikeAdapterView's list base: a ListView, whose header and footer views
 * take these layout params.
 */
public class PLA_AbsListView extends ListView {

	public PLA_AbsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static class LayoutParams extends AbsListView.LayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}
}
