/*
 * Displays a web page whose URL and title arrive as intent extras, under a title bar whose back
 * area closes the screen. The hardware back key first steps back through the WebView's history and
 * falls through to default handling only when there is no history left. Page start and end are
 * reported to both analytics libraries under the passed title.
 */
package com.galbenex.chaobaida.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galbenex.chaobaida.R;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("SetJavaScriptEnabled")
public class TBActivity extends Activity implements View.OnClickListener {

	private WebView webView;

	ProgressDialog progressDialog = null;

	String title;
	String baseUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.openActivityDurationTrack(false);

		setContentView(R.layout.tb_layout);

		Intent intent = getIntent();
		baseUrl = intent.getStringExtra("baseurl");
		title = intent.getStringExtra("title");
		TextView tv = (TextView) findViewById(R.id.title_bar);
		tv.setText(title);
		findViewById(R.id.rl_tb_title_back).setOnClickListener(this);

		webView = (WebView) findViewById(R.id.tb_web);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(false);
		// 设置DOM storage API 是否可用
		webSettings.setDomStorageEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// an external browser.
		webView.setWebViewClient(new WebViewClient());
		// Without a baseurl extra, nothing is loaded and no chrome client is installed.
		if (baseUrl != null) {
			webView.loadUrl(baseUrl);
			webView.setWebChromeClient(new TBChromeClient(this));
		}

		webView.requestFocus();
		webView.requestFocusFromTouch();
		// Wide viewport together with overview mode lays the page out at its declared width and
		// zooms out to fit the screen.
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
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

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(title);
		MobclickAgent.onResume(this);
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(title);
		MobclickAgent.onPause(this);
		StatService.onPause(this);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret;

		// Only the first ACTION_DOWN of the back key is consumed, and only while history exists.
		// Repeats, ACTION_UP and an empty history all go to the default key handling.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)
				&& (event.getRepeatCount() == 0) && webView.canGoBack()) {
			webView.goBack();

			ret = true;
		} else {
			ret = super.dispatchKeyEvent(event);
		}

		return ret;
	}
}
