/*
 * Builds a bottom tab bar of four tabs, each an icon above a label, with a thin colored strip
 * underneath that slides to mark the selected tab. Construction reads the device id and stored
 * uid, sizes the strip to a quarter of the screen width and lays out two rows; init() must then be
 * called to create the tabs. Selection state, the strip and the tab views are static, so the
 * static setIndicator works on whichever bar ran init() last. A tab click records how long the
 * previous tab was open, tells the listener, moves the highlight and starts timing the new tab.
 */
package com.galbenex.chaobaida.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbenex.chaobaida.R;
import com.galbenex.chaobaida.activity.MyApplication;
import com.galbenex.chaobaida.util.DensityUtil;
import com.galbenex.chaobaida.util.MStatic;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class FragmentIndicator extends LinearLayout implements View.OnClickListener {

	/**
	 * Tags used to find each tab's icon and label again with findViewWithTag; they are indexed by
	 * tab position.
	 */
	private static final String[] TAG_ICONS = { "icon_tag_0", "icon_tag_1",
			"icon_tag_2", "icon_tag_3" };

	private static final String[] TAG_TEXTS = { "text_tag_0", "text_tag_1",
			"text_tag_2", "text_tag_3" };

	private static final int COLOR_SELECT = 0xffff6991;
	private static final int COLOR_UNSELECT = 0xff666666;

	/**
	 * The four icon arrays are indexed by tab position; ICON_IDS_NEW differs only at index 2, and
	 * the pressed icons are shown for the selected tab.
	 */
	private static final int[] ICON_IDS = { R.drawable.tab_guangjie_normal,
			R.drawable.tab_search_normal, R.drawable.tab_meijia_normal,
			R.drawable.tab_me_normal };
	private static final int[] ICON_IDS_NEW = { R.drawable.tab_guangjie_normal,
			R.drawable.tab_search_normal, R.drawable.tab_meijia_new,
			R.drawable.tab_me_normal };
	private static final int[] ICON_IDS_PRESSED = { R.drawable.tab_guangjie_pressed,
			R.drawable.tab_search_pressed, R.drawable.tab_meijia_pressed,
			R.drawable.tab_me_pressed };

	private static final int[] STRING_IDS = { R.string.tab_home,
			R.string.tab_search, R.string.tab_nail, R.string.tab_me };

	public static final String[] STRINGS = { "逛街", "搜衣", "美甲", "我的" };

	/**
	 * Chooses between ICON_IDS_NEW and ICON_IDS; it must be set before init() to affect the first
	 * drawing.
	 */
	public static boolean isNew = false;

	/**
	 * Index of the selected tab; it is reset to 0 on every construction.
	 */
	public static int mCurIndicator;
	/**
	 * Width of one tab slot in pixels: screen width divided by the tab count, so 1080 px gives
	 * 270.
	 */
	private static int offset;
	private int bottomH;
	private int mainH;
	private LinearLayout mainLayout;

	private static TextView bottom_index;

	private static View[] mIndicators;

	private OnIndicateListener mOnIndicateListener;

	private String did = "", uid;

	/**
	 * Time in milliseconds when the current tab began being viewed, used to measure time spent per
	 * tab.
	 */
	private long start;

	private FragmentIndicator(Context context) {
		super(context);
		initView(context);
	}

	public FragmentIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	void initView(Context context) {
		mCurIndicator = 0;
		setOrientation(LinearLayout.HORIZONTAL);
		this.setGravity(Gravity.CENTER);
		MyApplication app = (MyApplication) context.getApplicationContext();
		SharedPreferences sp = context.getSharedPreferences("config",
				Context.MODE_PRIVATE);
		did = app.did;
		uid = sp.getString("uid", null);
		initData(context);
		initLayout(context);
	}

	private void initData(Context context) {
		int width = ((Activity) context).getWindowManager().getDefaultDisplay()
				.getWidth();
		// offset空间的指示宽度的初始化
		offset = width / STRINGS.length;
		bottomH = 2;
		mainH = 48;
	}

	private void initLayout(Context context) {

		this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		// Replaces the horizontal orientation set in initView, so the tab row and the strip row
		// stack vertically.
		setOrientation(LinearLayout.VERTICAL);

		mainLayout = new LinearLayout(context);
		LinearLayout bottom = new LinearLayout(context);

		mainLayout.setOrientation(LinearLayout.HORIZONTAL);
		bottom.setOrientation(LinearLayout.HORIZONTAL);

		LayoutParams bottomLP = new LayoutParams(LayoutParams.MATCH_PARENT,
				DensityUtil.dip2px(context, bottomH));
		LayoutParams mainParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				DensityUtil.dip2px(context, mainH));

		mainLayout.setLayoutParams(mainParams);
		bottom.setLayoutParams(bottomLP);

		bottom_index = new TextView(context);

		// The strip is one tab slot wide and bottomH dp tall, so it covers exactly one tab and
		// only ever needs to be moved.
		LayoutParams params = new LayoutParams(offset,
				DensityUtil.dip2px(context, bottomH));
		bottom_index.setLayoutParams(params);
		bottom_index.setBackgroundColor(COLOR_SELECT);

		bottom.addView(bottom_index);

		addView(mainLayout);
		addView(bottom);
	}

	private View createIndicator(int iconResId, int stringResId,
			int stringColor, String iconTag, String textTag) {
		LinearLayout mFragmentIndicatorItem = new LinearLayout(
				this.getContext());
		mFragmentIndicatorItem.setBackgroundResource(R.drawable.tab_up);

		mFragmentIndicatorItem.setOrientation(LinearLayout.VERTICAL);
		// Zero width with weight 1 splits the row equally among the four tabs.
		mFragmentIndicatorItem.setLayoutParams(new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.MATCH_PARENT, 1F));

		mFragmentIndicatorItem.setGravity(Gravity.CENTER_HORIZONTAL);
		ImageView mIcon = new ImageView(getContext());

		mIcon.setTag(iconTag);

		LinearLayout.LayoutParams p = new LayoutParams(
				DensityUtil.dip2px(getContext(), 22), DensityUtil.dip2px(
						getContext(), 22));
		p.setMargins(0, DensityUtil.dip2px(getContext(), 6), 0, 0);
		mIcon.setLayoutParams(p);

		mIcon.setImageResource(iconResId);
		TextView mText = new TextView(getContext());

		mText.setTag(textTag);

		LinearLayout.LayoutParams params = new LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		params.setMargins(0, 0, 0, DensityUtil.dip2px(getContext(), 4));

		mText.setLayoutParams(params);

		mText.setText(stringResId);
		mText.setTextColor(stringColor);
		mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

		mFragmentIndicatorItem.addView(mIcon);
		mFragmentIndicatorItem.addView(mText);
		return mFragmentIndicatorItem;
	}

	/**
	 * Must run after construction and before setIndicator or any click, since those read
	 * mIndicators. Calling it again adds a second set of tabs to mainLayout.
	 */
	public void init() {
		mIndicators = new View[STRINGS.length];
		for (int i = 0; i < mIndicators.length; i++) {
			if (isNew) {
				mIndicators[i] = createIndicator(ICON_IDS_NEW[i],
						STRING_IDS[i], COLOR_UNSELECT, TAG_ICONS[i],
						TAG_TEXTS[i]);
			} else {
				mIndicators[i] = createIndicator(ICON_IDS[i], STRING_IDS[i],
						COLOR_UNSELECT, TAG_ICONS[i], TAG_TEXTS[i]);
			}
			// The position stored as the view's tag is what onClick reads back as "which".
			mIndicators[i].setTag(i);

			mIndicators[i].setOnClickListener(this);
			this.mainLayout.addView(mIndicators[i]);
		}

		start = System.currentTimeMillis();
	}

	/**
	 * Slides the strip from the old slot to the new one; for example, going from tab 0 to tab 2
	 * with offset 270 moves it from 0 to 540 px. setFillAfter keeps it there, because the view's
	 * own layout position never changes. Then the old tab's colors and icon are reset, the new tab
	 * is highlighted, and the current index is updated last, since the reset needs the old index.
	 */
	public static void setIndicator(int which) {

		TranslateAnimation animation = new TranslateAnimation(offset
				* mCurIndicator, offset * which, 0, 0);
		animation.setFillAfter(true);
		animation.setDuration(200);
		bottom_index.startAnimation(animation);

		mIndicators[mCurIndicator].setBackgroundResource(R.drawable.tab_up);
		((TextView) mIndicators[mCurIndicator]
				.findViewWithTag(TAG_TEXTS[mCurIndicator]))
				.setTextColor(COLOR_UNSELECT);
		ImageView mCurIcon = (ImageView) mIndicators[mCurIndicator]
				.findViewWithTag(TAG_ICONS[mCurIndicator]);
		if (isNew) {
			mCurIcon.setImageResource(ICON_IDS_NEW[mCurIndicator]);
		} else {
			mCurIcon.setImageResource(ICON_IDS[mCurIndicator]);
		}

		((TextView) mIndicators[which].findViewWithTag(TAG_TEXTS[which]))
				.setTextColor(COLOR_SELECT);
		mCurIcon = (ImageView) mIndicators[which].findViewWithTag(TAG_ICONS[which]);
		mCurIcon.setImageResource(ICON_IDS_PRESSED[which]);

		mCurIndicator = which;
	}

	public void setOnIndicateListener(OnIndicateListener listener) {
		mOnIndicateListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (mOnIndicateListener != null) {
			int which = (Integer) v.getTag();
			HashMap<String, String> map = new HashMap<String, String>();
			// Clicking the tab that is already selected does nothing, and without a listener
			// clicks are ignored entirely.
			if (mCurIndicator != which) {
				Log.v("david", "end" + mCurIndicator);
				MobclickAgent.onPageEnd(STRINGS[mCurIndicator]);
				long end = System.currentTimeMillis();
				// Reports the previous tab's start time and the time spent on it (end - start)
				// before switching.
				MStatic.tabTime(did, uid, "" + start, "" + (end - start),
						STRINGS[mCurIndicator]);
				mOnIndicateListener.onIndicate(v, which);
				setIndicator(which);
				map.put("click", STRINGS[which]);
				MobclickAgent.onEvent(getContext(), "tab_click", map);

				MobclickAgent.onPageStart(STRINGS[which]);
				Log.v("david", "start" + which);
				// Reuses the same end time as the new tab's start, so no gap falls between the
				// measured spans.
				start = end;
			}
		}
	}

	public interface OnIndicateListener {
		public void onIndicate(View v, int which);
	}
}
