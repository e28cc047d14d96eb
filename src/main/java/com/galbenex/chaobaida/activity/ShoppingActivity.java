/*
 * Shows one item's web page and lets the user share it. initViews inflates the layout and wires
 * the back and share buttons. initData reads the ItemInfo passed in the intent under "item". When
 * its isStat flag is set, the item URL is wrapped in a redirect that carries tracking parameters.
 * That URL is loaded with JavaScript enabled, the loading panel is hidden once progress reaches
 * 100, and every link opens inside the same WebView. Sharing uses the item's plain cUrl, title and
 * picture.
 */
package com.galbenex.chaobaida.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.galbenex.chaobaida.R;
import com.galbenex.chaobaida.bean.ItemInfo;
import com.galbenex.chaobaida.net.NetUtil;
import com.galbenex.chaobaida.util.GetAppVersion;

import java.net.URLEncoder;

public class ShoppingActivity extends BaseActivity implements View.OnClickListener {
	private WebView wv_content;
	private LinearLayout ll_shopping_loading;
	// 接收传递的参数
	private ItemInfo item;
	
	@Override
	protected void initViews() {
		setContentView(R.layout.activity_childbrowser);
		
		RelativeLayout rl_tb_title_back = (RelativeLayout) findViewById(R.id.rl_tb_title_back);
		wv_content = (WebView) findViewById(R.id.wv_content);
		ll_shopping_loading = (LinearLayout) findViewById(R.id.ll_shopping_loading);
		Button btn_share = (Button) findViewById(R.id.btn_share);
		rl_tb_title_back.setOnClickListener(this);
		btn_share.setOnClickListener(this);
		btn_share.setVisibility(View.VISIBLE);
		titleBar = (TextView) findViewById(R.id.title_bar);
	}

	@Override
	protected void initData() {
		title = "逛街单品";
		titleBar.setText("宝贝详情");
		Intent intent = getIntent();
		// The intent must carry extras, because getExtras() returns null without them and this
		// line would throw; item is also required later by shareAll.
		item = (ItemInfo) intent.getExtras().getSerializable("item");
		String url = item.cUrl;
		if(NetUtil.isNetConnected(getApplicationContext())){
			// Catches the checked exception from URLEncoder.encode; on any failure, the stack
			// trace is printed and no page is loaded.
			try {
				if (item.isStat) {
					url = "http://www.shop.example/qz/statics/jump?url=" + URLEncoder.encode(url,"utf-8") + "&iid=" + item.iid + "&channel=cbdapp&from=cbdapp&code=20140923";
					// The device id and app version are appended only when the id is non-empty.
					if (!TextUtils.isEmpty(myApp.did)) {
						url += "&did=" + myApp.did + "&version=" + GetAppVersion.getAppVersion(this);
					}
				}
				Log.v("mira", "url------------" + url);
				wv_content.getSettings().setJavaScriptEnabled(true);// 可用JS
				wv_content.getSettings().setBuiltInZoomControls(false);//不显示webview缩放按钮
				wv_content.getSettings().setDomStorageEnabled(true);
				wv_content.loadUrl(url);
				wv_content.setWebChromeClient(new WebChromeClient() {
					public void onProgressChanged(WebView view, int newProgress) {
					
						// Intermediate progress values leave the loading panel visible; only 100
						// hides it.
						if (newProgress == 100) {
							if (ll_shopping_loading != null) {
								ll_shopping_loading.setVisibility(View.GONE);
							}
						}
					
						super.onProgressChanged(view, newProgress);
					}
				});
				wv_content.setWebViewClient(new WebViewClient() {
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// Returning true after loading here keeps every navigation inside this
						// WebView instead of handing it to another app.
						view.loadUrl(url);
						return true;
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_tb_title_back:
			finish();
			break;
		case R.id.btn_share:
			shareAll();
			break;
		default:
			break;
		}
	}

	// 分享
	private void shareAll() {
		ShareSDK.initSDK(ShoppingActivity.this);
		// A long toast gives feedback while the share sheet is prepared.
		Toast.makeText(ShoppingActivity.this, "请稍后，正在分享中...", Toast.LENGTH_LONG).show();
		sendStatistics("share_click", "share", "宝贝详情-分享");
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle("潮百搭");
		// Shares the item's direct URL, not the tracking redirect built in initData.
		oks.setTitleUrl(item.cUrl);
		oks.setText(item.title);
		oks.setImageUrl(item.pUrl);
		oks.setUrl(item.cUrl);
		oks.setSilent(false);
		oks.show(ShoppingActivity.this);
	}
}
