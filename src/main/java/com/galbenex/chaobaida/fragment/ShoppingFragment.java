/*
 * Runs a shopping home page. It has a header holding an auto-scrolling banner, its dot indicator
 * and a row of category buttons, above a two-column waterfall list of items loaded page by page.
 * fillData fetches the banner reply while no items exist and caches it under "shopHeader".
 * iniHeader parses that cache into categories and themes, builds the header and requests the first
 * page of category 0. Category buttons reset the page counter and reload the list. Reaching the
 * list end advances currPage and appends the next page.
 */
package com.galbenex.chaobaida.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galbenex.chaobaida.R;
import com.galbenex.chaobaida.activity.WebActivity;
import com.galbenex.chaobaida.adapter.ItemAdapter;
import com.galbenex.chaobaida.adapter.ItemPagerAdapter;
import com.galbenex.chaobaida.bean.Item;
import com.galbenex.chaobaida.bean.TopCategory;
import com.galbenex.chaobaida.bean.TopTheme;
import com.galbenex.chaobaida.util.CheckVersion;
import com.galbenex.chaobaida.util.DensityUtil;
import com.galbenex.chaobaida.util.JsonTools;
import com.galbenex.chaobaida.widget.AutoScrollViewPager;
import com.galbenex.chaobaida.widget.MyMultiColumnListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

@SuppressLint("InflateParams")
public class ShoppingFragment extends BaseFragment
		implements View.OnClickListener,MyMultiColumnListView.OnLoadMoreListener,MyMultiColumnListView.OnScroll,ViewPager.OnPageChangeListener {
	private MyMultiColumnListView mWaterfallView;
	Button btn_go_top;
	List<TopCategory> categories;
	List<TopTheme> themes;
	/**
	 * Index of the selected category; it starts at 0, the category iniHeader loads first.
	 */
	int curr;
	FinalBitmap fb;
	RadioGroup dotGroupButton;
	/**
	 * Number of list columns; each item's width is the screen width divided by this.
	 */
	public static final int column = 2;
	private View header;
	private LinearLayout progressbar,shopping_nodata;
	ItemAdapter adapter;
	TextView tv_loadMore;
	private List<Item> itemInfos;
	private AutoScrollViewPager viewPager;
	int margin;
	/**
	 * Page size, which also sets the skip step in getItemUrl.
	 */
	public static final int count=10;
	private int item_width; 
	/**
	 * Zero-based page of the current category; the skip value sent is currPage times count.
	 */
	private int currPage = 0;
	
	protected void initViews() {
		mWaterfallView = (MyMultiColumnListView) mParent.findViewById(R.id.list);
		btn_go_top = (Button) mParent.findViewById(R.id.btn_go_top);
		progressbar = (LinearLayout)mParent.findViewById(R.id.ll_shopping_loading);
		shopping_nodata = (LinearLayout)mParent.findViewById(R.id.shopping_nodata);
		// The header is inflated apart from the list and is added to it only in initCategory, once
		// categories exist.
		header = View.inflate(mActivity, R.layout.shopping_header, null);
		viewPager = (AutoScrollViewPager) header.findViewById(R.id.view_pager);
		dotGroupButton = (RadioGroup) header.findViewById(R.id.dotGroupButton);
	}

	protected void initData() {
		title = "逛街";
		// Each column gets the screen width divided by column, less 1.5 paddings. For example, a
		// 1080 px screen with 12 px padding gives 540 − 18 = 522 px.
		item_width = (mActivity.getWindowManager().getDefaultDisplay().getWidth()/column);
		float padding = getResources().getDimension(R.dimen.item_shopping_padding);
		item_width = (int) (item_width-1.5*padding);
		margin = DensityUtil.dip2px(mActivity,8);
		btn_go_top.setOnClickListener(this);
		mWaterfallView.setOnLoadMoreListener(this);
		mWaterfallView.setOnScroll(this);
		shopping_nodata.findViewById(R.id.reload).setOnClickListener(this);
		viewPager.setAutoScrollDurationFactor(5.0);
		viewPager.setSwipeScrollDurationFactor(4.0);
		viewPager.setOnPageChangeListener(this);
		tv_loadMore = new TextView(mActivity);
		tv_loadMore.setText("上拉加载更多潮品");
		tv_loadMore.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		tv_loadMore.setTextColor(Color.parseColor("#f26c8f"));
		tv_loadMore.setPadding(margin, margin, margin, margin);
		// The footer text shows the load state: loading, more available, end reached or retry.
		mWaterfallView.addFooterView(tv_loadMore);
		fb = FinalBitmap.create(mActivity);
		// Uses five image-loading threads; loading and failed images both show the empty photo.
		fb.configBitmapLoadThreadSize(5)
		.configLoadingImage(R.drawable.empty_photo)
		.configLoadfailImage(R.drawable.empty_photo);
	}

	@Override
	public void fillData() {
		// itemInfos stays null until a first page arrives, so the banner is fetched only while
		// nothing is shown; a banner failure shows the reload view.
		if(itemInfos ==null){
			StringRequest request = new StringRequest(Method.GET,"http://api.shop.example/api/config/getBanner", new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					sp.edit().putString("shopHeader", response).commit();
					iniHeader();
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					firstLoadDataFail();
				}
			});
			requestQueue.add(request);
		}
	}

	//拼接Item url
	private String getItemUrl(String url){
		// Chooses & or ? by whether the url already has a query. For example, currPage 2 with
		// count 10 gives limit=10&skip=20.
		if(url.contains("?")){
			return url+"&limit="+count+"&skip="+currPage*count+"&did="+myApp.did+"&mobType="+myApp.mobType;
		}else{
			return url+"?limit="+count+"&skip="+currPage*count+"&did="+myApp.did+"&mobType="+myApp.mobType;
		}
	}
	
	/**
	 * Reads the cache rather than the reply, so fillData's save must come first; the banner and
	 * buttons are built before the first item page is requested.
	 */
	private void iniHeader() {
		String result = sp.getString("shopHeader", null);
		if(!TextUtils.isEmpty(result)){
			categories = JsonTools.getTopCategories(result);
			themes = JsonTools.getTopThemes(result);
			initAutoScrollViews();
			initCategory();
			if(categories.size()>0)
				fillData(getItemUrl(categories.get(0).url),false);
		}
	}

	private void initCategory() {
		// With no categories, the header is never added to the list.
		if(categories.size()==0) return;
		LinearLayout ll_btns = (LinearLayout) header.findViewById(R.id.ll_btns);
		ll_btns.removeAllViews();
		for (int i = 0; i < categories.size(); i++) {
			LinearLayout button = (LinearLayout) View.inflate(mActivity, R.layout.button, null);
			ImageView iv = (ImageView) button.findViewById(R.id.img);
			fb.display(iv, categories.get(i).img);
			TextView textView = (TextView) button.findViewById(R.id.title);
			// titleColor must be a string that Color.parseColor accepts, or parsing throws.
			textView.setTextColor(Color.parseColor(categories.get(i).titleColor));
			textView.setText(categories.get(i).title);
			// Copied into a final local so each click handler keeps its own position.
			final int index = i;
			button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					sendStatistics("home_click", categories.get(index).title);
					// The list is cleared and reloaded from its first page only when a different
					// category is chosen.
					if(curr!=index){
						currPage = 0;
						if(itemInfos!=null&&itemInfos.size()>0){
							itemInfos.clear();
							adapter.notifyDataSetChanged();
						}
						curr = index;
						fillData(getItemUrl(categories.get(curr).url),false);
					}
					
				}
			});
			ll_btns.addView(button);
		}
		// Guarded so a rebuilt header is not added to the list a second time.
		if(mWaterfallView.getHeaderViewsCount()==0)
			mWaterfallView.addHeaderView(header);
		// The header slides down over 400 ms, from one header height above its place to its place.
		Animation animation = new TranslateAnimation(0, 0,-getResources().getDimension(R.dimen.shopping_header_height), 0);
		animation.setFillAfter(true);
		animation.setDuration(400);
		header.startAnimation(animation);
	}

	List<View> listViews;
	
	private void initAutoScrollViews(){
		// With no themes, the banner keeps whatever adapter and dots it already had.
		if(themes.size()==0)return;
		listViews = new ArrayList<View>();
		for (int i = 0; i < themes.size(); i++) {
			ImageView imageView = new ImageView(mActivity);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			fb.display(imageView, themes.get(i).img);			
			final int index = i;
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity,WebActivity.class);
					intent.putExtra("url", themes.get(index).url);
					intent.putExtra("title", themes.get(index).title);
					startActivity(intent);
					sendStatistics("home_click", themes.get(index).title);
				}
			});
			listViews.add(imageView);
		}
		viewPager.setAdapter(new ItemPagerAdapter(listViews));
		
		// The group keeps its checked id across removeAllViews: cleared so that check(0) checks.
		dotGroupButton.clearCheck();
		dotGroupButton.removeAllViews();
		for (int i = 0; i < themes.size(); i++) {
			final RadioButton dotButton = (RadioButton) View.inflate(mActivity, R.layout.radiobutton, null);
			// The id and the tag both hold the theme index: the id lets check(0) find the dot, and
			// the tag gives the page to show.
			dotButton.setId(i);
			RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(DensityUtil.dip2px(mActivity, 10),DensityUtil.dip2px(mActivity, 10));
			layoutParams.leftMargin = 10;
			dotButton.setLayoutParams(layoutParams);
			dotButton.setTag(i);
			dotButton.setBackgroundResource(R.drawable.banner_navigator_selector);
			// Checking a dot moves the pager, and onPageSelected checks the dot for each selected
			// page, so dot and page stay in step.
			dotButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						viewPager.setCurrentItem((Integer) dotButton.getTag());
					}
				}
			});
			dotGroupButton.addView(dotButton);
		}
		dotGroupButton.check(0);
		// Auto scroll starts only after the pager adapter and the dots are in place.
		viewPager.startAutoScroll();
	}

	/**
	 * isRefresh true appends a load-more page to itemInfos. false replaces the list with a new
	 * adapter, as on a first load or a category change.
	 */
	private void fillData(String url,final boolean isRefresh) {
	    Log.v("ShoppingFragment", url);
		if( tv_loadMore!=null ) tv_loadMore.setText("正在加载...");
		StringRequest stringRequest = new StringRequest(Method.GET,url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
					    Log.v("ShoppingFragment", "fillData---------"+response);
						List<Item> infos = JsonTools.getItemInfo(response);
						tv_loadMore.setText("上拉加载更多潮品");
						if(infos != null){
						    Log.v("ShoppingFragment", infos.size()+"---");
							if(infos.size() > 0){
								if(isRefresh){
									// Appending relies on itemInfos and adapter having been set by
									// an earlier non-refresh load.
									itemInfos.addAll(infos);
									adapter.notifyDataSetChanged();
									mWaterfallView.onLoadMoreComplete();
								}else{
									if(itemInfos !=null)itemInfos.clear();
									itemInfos = infos;
									adapter = new ItemAdapter(itemInfos,mActivity,item_width);
									mWaterfallView.setAdapter(adapter);
									progressbar.setVisibility(View.GONE);
								}
							}else{
								// An empty page keeps the current list and marks the end. It also ends
								// a first load.
								tv_loadMore.setText("已经木有了");
								progressbar.setVisibility(View.GONE);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed load more undoes onLoadMore's page increment, never going below
						// 0, so the next pull asks for the same page again.
						if(isRefresh){
							tv_loadMore.setText("上拉重新加载");
							mWaterfallView.onLoadMoreComplete();
							currPage--;
							if(currPage<=0)currPage=0;
						}else{
							firstLoadDataFail();
						}
						Toast.makeText(mActivity, "网络错误，请检查网络", Toast.LENGTH_SHORT).show();
					}
				});
		requestQueue.add(stringRequest);
	}
	
	private void firstLoadDataFail() {
		shopping_nodata.setVisibility(View.VISIBLE);
		progressbar.setVisibility(View.GONE);
	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the request and rolled back in the error path if the request
		// fails.
		currPage++;
		fillData(getItemUrl(categories.get(curr).url),true);
	}

	@Override
	public void onScrollUp() {
		btn_go_top.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onScrollDown() {
		btn_go_top.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// When the app is not the new version and getUpgrade() returns 2, clicks here show the
		// update popup instead of acting.
		if(!myApp.isNewVersion()&&myApp.getUpdateInfo()!=null&& myApp.getUpdateInfo().getUpgrade()==2){
			CheckVersion.showUpdatePopup(mActivity, myApp.getUpdateInfo());
		}else{
			switch (v.getId()) {
			case R.id.btn_go_top:
				// Scrolls to the top and hides the button; onScrollDown shows it again.
				mWaterfallView.smoothScrollToPosition(0);
				btn_go_top.setVisibility(View.INVISIBLE);
				break;
			case R.id.reload:
				shopping_nodata.setVisibility(View.GONE);
				progressbar.setVisibility(View.VISIBLE);
				// Once items were loaded, fillData() asks for nothing: the failed category's first
				// page is asked for again.
				if(itemInfos==null)
					fillData();
				else
					fillData(getItemUrl(categories.get(curr).url),false);
				break;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_shopping, container, false);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		((RadioButton) dotGroupButton.getChildAt(position)).setChecked(true);
	}

}
