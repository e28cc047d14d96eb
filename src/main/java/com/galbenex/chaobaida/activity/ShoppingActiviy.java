/*
 * Opens a product page in a WebView from a URL passed in the launching intent, optionally wrapping
 * it in a tracking redirect first. Page start and end are reported to the MobclickAgent and
 * StatService analytics libraries. onCreate sets the layout and then runs initViews before
 * loadPage, because loadPage reads the webView field that initViews assigns. Tapping the back bar
 * finishes the activity.
 */
package com.galbenex.chaobaida.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galbenex.chaobaida.R;
import com.galbenex.chaobaida.net.NetUtil;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;

/**
 * 逛街单品界面
 */
public class ShoppingActiviy extends Activity implements View.OnClickListener {
	private RelativeLayout backLayout;
	private WebView webView;
	private String url = "";
	LinearLayout loadingLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Automatic activity duration tracking is switched off, so the manual onPageStart and
		// onPageEnd calls name this page instead.
		MobclickAgent.openActivityDurationTrack(false);
		setContentView(R.layout.activity_childbrowser);

		initViews();
		loadPage();
	}

	public void initViews() {
		backLayout = (RelativeLayout) findViewById(R.id.rl_tb_title_back);
		webView = (WebView) findViewById(R.id.wv_content);
		loadingLayout = (LinearLayout) findViewById(R.id.ll_shopping_loading);

		backLayout.setOnClickListener(this);
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void loadPage() {
		// The application context is cast to MyApplication only to read did for the tracked
		// link.
		MyApplication app = (MyApplication) this.getApplicationContext();
		Intent intent = getIntent();
		String iid ="";
		url = intent.getStringExtra("TAOBAO");
		iid = intent.getStringExtra("iid");
		boolean isStat = intent.getBooleanExtra("isStat", false);
		// With no connection, only a toast is shown and the WebView stays empty, with no retry.
		if (!NetUtil.isNetConnected(getApplicationContext())) {
			// 网络异常！
			Toast.makeText(getApplicationContext(), "网络异常",
					Toast.LENGTH_SHORT).show();
		} else {
			try {
				if (isStat) {
					// The item URL is percent-encoded into the url parameter so its own ? and &
					// characters do not split the redirect's query. iid is appended as is, so a
					// missing extra becomes the text null.
					url = "http://www.app-portal.example/qz/statics/jump?url=" + URLEncoder.encode(url) + "&iid=" + iid + "&channel=cbdapp&from=cbdapp&code=20140923";
					if(!TextUtils.isEmpty(app.did)){
						// did and version are added only when did is non-empty; if the package
						// lookup fails, version is an empty string.
						url += "&did=" + app.did + "&version=" + getVersionName();
					}
				}
				Log.v("devlog", "url------------" + url);
				// JavaScript and DOM storage are enabled for script-driven shop pages; any
				// exception in this block is only printed, leaving the page blank.
				WebSettings webSettings = webView.getSettings();
				webSettings.setJavaScriptEnabled(true);
				webSettings.setBuiltInZoomControls(false);
				// 设置DOM storage API 是否可用
				webSettings.setDomStorageEnabled(true);
				webView.loadUrl(url);
				webView.setWebChromeClient(new ShoppingChromeClient(this));
				webView.setWebViewClient(new ShoppingWebViewClient(this));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back layout registers this listener, so any click here closes the screen.
		this.finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The same fixed page name is used in onPause, so each start pairs with its end.
		MobclickAgent.onPageStart("逛街单品");
		MobclickAgent.onResume(this);
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("逛街单品");
		MobclickAgent.onPause(this);
		StatService.onPause(this);
	}

	/**
	 * 获取版本名称
	 */
	private String getVersionName() {
		String versionName = "";
		PackageManager pm = getPackageManager();
		try {
			// Looks up this app's own package with no flags; on NameNotFoundException the empty
			// string set above is returned.
			PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
}
