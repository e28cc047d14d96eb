/*
 * Shows items in a two-column waterfall list, either for the Tag passed in the intent or, when
 * there is none, as keyword search results. initData builds the first page URL and fillData sends
 * a Volley GET; its listener creates the adapter for the first page and appends to the list on
 * later pages. onLoadMore and the error listener share pageSet: the first moves it forward before
 * requesting, the second moves it back after a failed page. A page with fewer than count items
 * ends loading, and the footer text shows the current state.
 */
package com.galbenex.chaobaida.activity;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.galbenex.chaobaida.R;
import com.galbenex.chaobaida.adapter.ItemAdapter;
import com.galbenex.chaobaida.bean.Item;
import com.galbenex.chaobaida.bean.Tag;
import com.galbenex.chaobaida.util.DensityUtil;
import com.galbenex.chaobaida.util.JsonTools;
import com.galbenex.chaobaida.widget.MyMultiColumnListView;

import java.util.ArrayList;
import java.util.List;

public class CategoryActivity extends BaseActivity implements View.OnClickListener,
		MyMultiColumnListView.OnLoadMoreListener, MyMultiColumnListView.OnScroll {
	/**
	 * Zero-based page index. The skip parameter is pageSet * count, e.g. page 2 with count 10
	 * skips 20 items.
	 */
	private int pageSet = 0;
	/**
	 * Page size; a response shorter than this is treated as the last page.
	 */
	private int count = 10;

	Button btn_go_top;
	ImageView iv_no_result;
	private LinearLayout loading;
	MyMultiColumnListView mWaterfall;
	TextView loadMoreModel;

	private int column = 2;
	private List<Item> items = new ArrayList<Item>();
	private int item_width;
	int margin;
	BaseAdapter adapter;

	/**
	 * Set when the first search page returns code 1; later search pages then add type=1 to the
	 * URL.
	 */
	boolean noResult = false;

	/**
	 * Null means the screen is in keyword search mode.
	 */
	Tag tag;

	String word;

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_category);
		btn_go_top = (Button) findViewById(R.id.btn_go_top);
		loading = (LinearLayout) findViewById(R.id.ll_shopping_loading);
		titleBar = (TextView) findViewById(R.id.title_bar);
		mWaterfall = (MyMultiColumnListView) findViewById(R.id.list);
		loadMoreModel = new TextView(this);
		loadMoreModel.setText("上拉加载更多搭配");
		loadMoreModel.setGravity(Gravity.CENTER);
		loadMoreModel.setTextColor(Color.parseColor("#f26c8f"));
		margin = DensityUtil.dip2px(this, 8);
		loadMoreModel.setPadding(margin, margin, margin, margin);
		mWaterfall.addFooterView(loadMoreModel);
		
		iv_no_result = new ImageView(this);
		PLA_AbsListView.LayoutParams params = new PLA_AbsListView.LayoutParams(PLA_AbsListView.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(this, 200));
		iv_no_result.setLayoutParams(params);
		iv_no_result.setImageResource(R.drawable.img_no_result);

		findViewById(R.id.rl_tb_title_back).setOnClickListener(this);
		btn_go_top.setOnClickListener(this);
		mWaterfall.setOnLoadMoreListener(this);
		mWaterfall.setOnScroll(this);
	}

	@Override
	protected void initData() {
		margin = DensityUtil.dip2px(this, 8);
		// Each column gets an equal share of the screen width, e.g. 1080px / 2 = 540px, which is
		// passed to ItemAdapter.
		item_width = (getWindowManager().getDefaultDisplay().getWidth()) / column;
		tag = (Tag) getIntent().getSerializableExtra("tag");
		if (tag == null) {
			title = "搜索结果";
			word = getIntent().getStringExtra("word");
			String url = "http://api.stylestore.example/api/items/getItemsByKeyword?keyword="
					+ word + "&limit=" + count + "&skip=" + pageSet * count;
			fillData(url, false);
		} else {
			title = tag.name;
			fillData(getItemUrl(), false);
		}
		
		titleBar.setText(title);
	}

	private String getItemUrl() {
		String url = "http://api.stylestore.example/api/items/getItems?limit=" + count + "&skip="
				+ pageSet * count + "&did=" + myApp.did + "&mobType="
				+ myApp.mobType;
		// The appCids and tags filters are added only when set; a tid of -1 means no tag filter.
		if (!TextUtils.isEmpty(tag.appCid)) {
			url += "&appCids=" + tag.appCid;
		}
		if (tag.tid != -1) {
			url += "&tags=" + tag.tid;
		}
		return url;
	}

	private void fillData(String url, final boolean loadMore) {
		Log.v("david", url);
		loadMoreModel.setText("正在加载...");
		StringRequest request = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.v("david", "fillSearchData---------" + response);
						// Only the first page of a search checks the code, adding the no-result
						// image as a list header when it is 1.
						if (tag == null && !loadMore) {
							int code = JsonTools.getCode(response);
							if (code == 1) {
								noResult = true;
								mWaterfall.addHeaderView(iv_no_result);
							}
						}
						
						List<Item> its = JsonTools.getItemInfo(response);
						
						loadMoreModel.setText("上拉加载更多潮品");
						if (its != null) {
							if (its.size() > 0) {
								// Load-more appends to the list the adapter already holds; the
								// first page replaces the list and creates a new adapter.
								if (loadMore) {
									items.addAll(its);
									adapter.notifyDataSetChanged();
									mWaterfall.onLoadMoreComplete();
								} else {
									items = its;
									adapter = new ItemAdapter(items,
											CategoryActivity.this, item_width);
									mWaterfall.setAdapter(adapter);
								}
								// A short page means no more data, so further load-more is
								// switched off, e.g. 7 items with count 10.
								if (its.size() < count) {
									mWaterfall.setLoadingMoreComplete(false);
									loadMoreModel.setText("已经木有了~");
								}
							} else {
								loadMoreModel.setText("已经木有了~");
							}
						}
						loading.setVisibility(View.GONE);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (loadMore) {
							loadMoreModel.setText("上拉重新加载");
							mWaterfall.onLoadMoreComplete();
							// Undoes the increment made in onLoadMore so a retry asks for the same
							// page again; the value never goes below 0.
							pageSet--;
							if (pageSet <= 0)
								pageSet = 0;
						}
						Toast.makeText(CategoryActivity.this, "网络错误，请检查网络",
								Toast.LENGTH_SHORT).show();
						loading.setVisibility(View.GONE);
					}
				});
		requestQueue.add(request);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_go_top:
			mWaterfall.smoothScrollToPosition(0);
			btn_go_top.setVisibility(View.INVISIBLE);
			break;
		case R.id.rl_tb_title_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onLoadMore() {
		// Incremented before the URL is built so the skip points at the next page.
		pageSet++;
		if (tag == null) {
			String url = "http://api.stylestore.example/api/items/getItemsByKeyword?keyword="
					+ word + "&limit=" + count + "&skip=" + pageSet * count;
			// After a search that returned no result, follow-up pages carry type=1.
			if(noResult)
				url+="&type=1";
			fillData(url, true);
		} else {
			fillData(getItemUrl(), true);
		}
	}

	@Override
	public void onScrollUp() {
		// Scrolling up hides the go-to-top button and scrolling down shows it.
		btn_go_top.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onScrollDown() {
		btn_go_top.setVisibility(View.VISIBLE);
	}
}
