/*
 * Shows a column of category buttons beside a grid for the chosen category. The buttons are built
 * from a tag reply cached in shared preferences under "searchInfoNew". initData builds from that
 * cache at once. fillData fetches the reply over Volley and rebuilds only when its version differs
 * from the cached one. Checking a button swaps the grid adapter and slides a marker bar to that
 * row, and the search entry opens SearchActivity with the cached reply.
 */
package com.galbenex.chaobaida.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galbenex.chaobaida.R;
import com.galbenex.chaobaida.activity.SearchActivity;
import com.galbenex.chaobaida.adapter.GridAdapter;
import com.galbenex.chaobaida.bean.Category;
import com.galbenex.chaobaida.util.DensityUtil;
import com.galbenex.chaobaida.util.JsonTools;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends BaseFragment implements
		RadioGroup.OnCheckedChangeListener,View.OnClickListener{

	private LinearLayout search_nodata;
	GridAdapter adapter;
	GridView gridView;
	LinearLayout loading;
	RadioGroup rd_category;
	List<Category> categories = new ArrayList<Category>();
	/**
	 * Version of the cached reply as parsed by initCategory; it stays 0 until a cache is read and
	 * is compared with the version of each fetched reply.
	 */
	int version = 0; 
	LinearLayout go_search;
    private View side_slide_bar;
    /**
     * Height in pixels of one side row; the marker bar's offset is a row index times this.
     */
    private float slideBar_height;
    private int mCurrentSideItem;//记录当前View在侧栏位置
    private int animationDuration = 150;
    /**
     * Cached tag reply. When it is empty, a failed fetch shows the reload view instead of leaving
     * the old buttons.
     */
    String result;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_search, container, false);
	}

	@Override
	protected void initViews() {
		rd_category = (RadioGroup) mParent.findViewById(R.id.rd_category);
		gridView = (GridView) mParent.findViewById(R.id.grid_right);
		loading = (LinearLayout)mParent.findViewById(R.id.ll_shopping_loading);
		search_nodata = (LinearLayout) mParent.findViewById(R.id.search_nodata);
		go_search = (LinearLayout)mParent.findViewById(R.id.go_search);
		side_slide_bar =mParent. findViewById(R.id.side_slip_bar);
		go_search.setOnClickListener(this);
		// The reload button hides the failure view, shows loading and fetches again.
		search_nodata.findViewById(R.id.reload).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				search_nodata.setVisibility(View.GONE);
				loading.setVisibility(View.VISIBLE);
				fillData();
			}
		});
	}

	@Override
	protected void initData() {
		// The row height is read before initCategory, because checking the first button there
		// starts the marker animation that multiplies by it.
		slideBar_height = getResources().getDimension(R.dimen.search_side_slide);
		mCurrentSideItem = 0;
		title = "搜衣";
		initCategory();
	}

	/**
	 * Set once a reply with a nonzero version arrives; after that, fillData sends no more requests
	 * from this instance.
	 */
	boolean isLoad=false;
	
	@Override
	public void fillData() {
		if(!isLoad){
			StringRequest request = new StringRequest(Method.GET,"http://api.shop.example/api/config/getSearchTags", 
					new Response.Listener<String>() {

					@Override
					public void onResponse(String result) {
						int ver = JsonTools.getVersion(result);
						// A version of 0 is taken as an unusable reply and isLoad stays false, so
						// the next fillData asks again; with nothing cached the reload view shows.
						// The cache and the buttons are rebuilt only when the version differs.
						if(ver!=0){
							isLoad = true;
							if(ver!=version){
								sp.edit().putString("searchInfoNew", result).commit();
								initCategory();
							}
						}else if(TextUtils.isEmpty(SearchFragment.this.result)){
							firstLoadDataFail();
						}
					}

				}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// Here result is the field, so when a reply is cached a network error is
					// silent and the cached buttons stay.
					if(TextUtils.isEmpty(result)){
						firstLoadDataFail();
						Toast.makeText(mActivity, "网络错误，请检查网络", Toast.LENGTH_SHORT).show();
					}
				}
			});
			requestQueue.add(request);
		}
	}

	private void firstLoadDataFail() {
		search_nodata.setVisibility(View.VISIBLE);
		loading.setVisibility(View.GONE);
	}

	/**
	 * Builds one button per parsed category and gives each button its list index as its id. With
	 * no cache nothing changes and the loading view stays visible.
	 */
	private void initCategory() {
		result = sp.getString("searchInfoNew", null);
		if(!TextUtils.isEmpty(result)){
			version = JsonTools.getVersion(result);
			categories = JsonTools.getCategories(result);
			// Cleared first so a rebuild after a newer version does not append a second set of
			// buttons, and unchecked without the listener so that check(0) below checks again.
			rd_category.setOnCheckedChangeListener(null);
			rd_category.clearCheck();
			rd_category.removeAllViews();
			int len = categories.size();
			for (int i = 0; i< len; i++) {
				RadioButton dotButton = (RadioButton) LayoutInflater.from(mActivity).inflate(R.layout.search_radio, null);
				// Each button is 68 by 52 dp, converted to pixels.
				RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(DensityUtil.dip2px(mActivity,68),DensityUtil.dip2px(mActivity,52));
				dotButton.setLayoutParams(params);
				dotButton.setId(i);
				dotButton.setText(categories.get(i).category);
				rd_category.addView(dotButton);
			}
			rd_category.setOnCheckedChangeListener(this);
			// check(0) fires onCheckedChanged, which fills the grid with the first category and
			// moves the bar to row 0.
			if(len>0)
				rd_category.check(0);
			loading.setVisibility(View.GONE);
		}
		
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// checkedId works as an index into categories only because initCategory gave each button
		// its position as its id.
		sendStatistics("category_click", categories.get(checkedId).category);
		adapter = new GridAdapter(mActivity, categories.get(checkedId));
		gridView.setAdapter(adapter);
		
		// The bar slides vertically from the previous row to the new one. With a 50 px row, going
		// from item 1 to item 3 moves it from 50 to 150 px, and setFillAfter holds it there.
		Animation animation = new TranslateAnimation(0, 0,mCurrentSideItem * slideBar_height, checkedId * slideBar_height);
		animation.setFillAfter(true);
		animation.setDuration(animationDuration);
		side_slide_bar.startAnimation(animation);
        // Stored so the next animation starts where this one ended.
        mCurrentSideItem = checkedId;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_search:
			Intent intent = new Intent(mActivity,SearchActivity.class);
			// The raw cached reply, possibly null, is passed on for SearchActivity to use.
			intent.putExtra("result", result);
			startActivity(intent);
			mActivity.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
			break;

		default:
			break;
		}
	}

}
