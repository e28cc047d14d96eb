/*
 * Shows the FAQ list, with plain question text and HTML answers that may contain inline images.
 * fillData first renders the JSON cached in preferences under "faq", then requests a fresh copy.
 * getFAQ parses only when the version is positive and differs from the one shown; it then stores
 * the response and rebuilds faqs and the views. Answer images are resolved by NetworkImageGetter,
 * whose finished downloads call initFAQViews again, so the views may be rebuilt several times.
 */
package com.galbenex.chaobaida.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galbenex.chaobaida.R;
import com.galbenex.chaobaida.util.DensityUtil;
import com.galbenex.chaobaida.util.JsonTools;
import com.galbenex.chaobaida.util.UrlUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FAQActivity extends BaseActivity implements View.OnClickListener {
	DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	private LinearLayout loading;
	private LinearLayout ll_faq;
	
	/**
	 * Each map holds a question under "q" and its HTML answer under "a".
	 */
	List<Map<String, String>> faqs = new ArrayList<Map<String, String>>();
	
	/**
	 * Version of the data now shown. It starts at 0, so any positive version from cache or network
	 * renders.
	 */
	int version;
	
	/** Answer pictures whose download has been started. */
	List<String> loads = new ArrayList<String>();

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_faq);
		titleBar = (TextView) findViewById(R.id.title_bar);
		loading = (LinearLayout) findViewById(R.id.ll_shopping_loading);
		ll_faq = (LinearLayout) findViewById(R.id.ll_faq);

		findViewById(R.id.rl_tb_title_back).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		title = "小编答疑";
		titleBar.setText(title);
		
		// Disk caching must stay on, because NetworkImageGetter reads answer images only from the
		// disk cache.
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(false)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(20))
				.build();

		fillData(UrlUtil.getUrl("/qz/shb_mobile/get_faq_info"));
	}

	private void fillData(String url) {
		// The cached copy shows at once; the network response replaces it only if its version
		// differs.
		String faq = sp.getString("faq", null);
		if (faq != null) {
			getFAQ(faq);
		}
		
		StringRequest request = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						getFAQ(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						loading.setVisibility(View.GONE);
						Toast.makeText(FAQActivity.this, "网络错误，请检查网络", Toast.LENGTH_SHORT).show();
					}
				});
		requestQueue.add(request);
	}

	private void getFAQ(String result) {
		try {
			int ver = JsonTools.getVersion(result);
			
			// Invalid versions and the one already shown are skipped, e.g. cache and server both
			// at version 3 give a single render.
			if(ver <= 0 || ver == version)
				return;

			Log.v("david", result);
			// Saved so the next launch can show this data before the network answers.
			sp.edit().putString("faq", result).commit();
			
			version = ver;

			JSONObject json = new JSONObject(result);
			JSONObject data = json.getJSONObject("data");
			JSONArray array = data.getJSONArray("faq");
			// Cleared so a newer version replaces the list instead of appending to it.
			faqs.clear();
			for (int i = 0; i < array.length(); i++) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("q", array.getJSONObject(i).getString("q"));
				map.put("a", array.getJSONObject(i).getString("a"));
				faqs.add(map);
			}

			initFAQViews();
		} catch (Exception e) {
			// Exceptions are only printed; the loading view is hidden only by initFAQViews or the
			// network error listener.
			e.printStackTrace();
		}
	}

	private void initFAQViews() {
		// The views are rebuilt from scratch because image completions call this method again.
		ll_faq.removeAllViews();

		loading.setVisibility(View.GONE);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		int margin = DensityUtil.dip2px(this, 12);
		params.bottomMargin = margin;
		params.leftMargin = margin;
		params.rightMargin = margin;
		for (Map<String, String> map : faqs) {
			View view = LayoutInflater.from(this)
					.inflate(R.layout.item_faq, null);

			TextView tv_q = (TextView) view.findViewById(R.id.tv_q);
			TextView tv_a = (TextView) view.findViewById(R.id.tv_a);
			tv_q.setText(map.get("q"));
			// This local sp hides the preferences field; fromHtml calls the image getter for each
			// img tag in the answer.
			Spanned sp = Html.fromHtml(map.get("a"), new NetworkImageGetter(),
					null);
			tv_a.setText(sp);
			ll_faq.addView(view, params);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_tb_title_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Answer images come only from the loader's disk cache. A miss starts a download, once for each
	 * image, and its completion rebuilds the views so fromHtml runs again and finds the file.
	 */
	private class NetworkImageGetter implements Html.ImageGetter {
		@Override
		public Drawable getDrawable(String source) {
			Drawable d = null;
			File f = imageLoader.getDiskCache().get(source);
			if (f != null) {
				d = Drawable.createFromPath(f.getAbsolutePath());
				// 加载之后再调整bound
				int height = DensityUtil.dip2px(FAQActivity.this, 16);
				// The image is scaled to 16dp tall with its aspect ratio kept. Example: a 48x24
				// image at 16dp = 32px gives bounds 64x32.
				int width = d.getIntrinsicWidth() * height
						/ d.getIntrinsicHeight();
				d.setBounds(0, 0, width, height);
			} else if(loads.contains(source)) {
				d = null;
			} else {
				// The source is recorded before loading so later rebuilds do not start a second
				// download.
				loads.add(source);
				imageLoader.loadImage(source, options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								initFAQViews();
							}
						});
			}
			return d;
		}
	}

}
