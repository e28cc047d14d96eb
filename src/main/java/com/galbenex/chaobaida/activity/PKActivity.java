/*
 * Shows a web page in a WebView with a loading overlay and lets the user share a page to
 * WechatMoments through ShareSDK. initViews binds the views and the share and back buttons.
 * initData sets the title, configures the WebView and loads pkUrl. Share content comes from the
 * third server-provided entry in MyApplication.shareInfos when present, and otherwise from fixed
 * texts.
 */
package com.galbenex.chaobaida.activity;

import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.galbenex.chaobaida.R;

public class PKActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_share;
	private WebView wv_content;
	private String pkUrl = "http://www.app.example/static/act/activity.html";
	private LinearLayout ll_pk_loading;

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_childbrowser);
		wv_content = (WebView) findViewById(R.id.wv_content);
		ll_pk_loading = (LinearLayout) findViewById(R.id.ll_shopping_loading);
		titleBar = (TextView) findViewById(R.id.title_bar);
		btn_share = (Button) findViewById(R.id.btn_share);
		// The share button is made visible and routed to onClick, which calls shareWechatMoments.
		btn_share.setVisibility(View.VISIBLE);
		btn_share.setOnClickListener(this);
		findViewById(R.id.rl_tb_title_back).setOnClickListener(this);
		((TextView) ll_pk_loading.findViewById(R.id.tv_loading)).setText("正在加载...");

	}

	@Override
	protected void initData() {
		title = "女生必测";
		titleBar.setText(title);
		// JavaScript and DOM storage are turned on for the loaded page, and built-in zoom controls
		// are off.
		wv_content.getSettings().setJavaScriptEnabled(true);
		wv_content.getSettings().setBuiltInZoomControls(false);
		wv_content.getSettings().setDomStorageEnabled(true);
		wv_content.loadUrl(pkUrl);
		wv_content.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Only progress of exactly 100 hides the overlay, and nothing shows it again for
				// later navigations.
				if (newProgress == 100 && ll_pk_loading != null)
					ll_pk_loading.setVisibility(View.GONE);
				super.onProgressChanged(view, newProgress);
			}
		});

		wv_content.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.v("rowan", url);
				view.loadUrl(url);
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_share:
			shareWechatMoments();
			break;
		case R.id.rl_tb_title_back:
			finish();
			break;
		}
	}

	/**
	 * Shows a toast, sends a share_click statistic labelled with the title plus a suffix, then
	 * shares a webpage card to WechatMoments. No action listener is set on plat, so the outcome is
	 * not reported back here.
	 */
	public void shareWechatMoments() {
		Toast.makeText(this, "请稍后，正在分享中...", Toast.LENGTH_LONG).show();
		sendStatistics("share_click", "share", title + "-分享");
		ShareSDK.initSDK(this);
		Platform plat = ShareSDK.getPlatform(WechatMoments.NAME);
		// Within this method, the local sp shadows the preferences field inherited from
		// BaseActivity.
		Platform.ShareParams sp = new Platform.ShareParams();
		// the third entry holds this page's share content; fall back to defaults otherwise
		if (myApp.shareInfos != null && myApp.shareInfos.size() > 2 && myApp.shareInfos.get(2) != null) {
			sp.setTitle(myApp.shareInfos.get(2).title);
			sp.setText(myApp.shareInfos.get(2).content);
			sp.setImageUrl(myApp.shareInfos.get(2).pic);
			sp.setUrl(myApp.shareInfos.get(2).url);
		} else {
			Log.v("rowan", "222222");
			sp.setTitle("我抢先参加了免费换美衣活动，你行你上！");
			sp.setText("靓衣坊，千万MM都在玩的变美神器，下载有机会送美衣哦~");
			sp.setUrl("http://www.app.example/qz/statics/jump?url=http%3A%2F%2Fwww.app.example%2Fstatic%2Fact%2Fgetcoins.html&channel=app1230");
			sp.setImageUrl("http://img.app.example/share_icon.jpg");
		}
		// The webpage type makes the shared card point to the url set above.
		sp.setShareType(Platform.SHARE_WEBPAGE);
		plat.share(sp);
	}
}
