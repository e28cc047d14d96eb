/*
 * Base class for the app's screens. onCreate fills the shared fields (application object, the
 * "config" preferences and the shared Volley queue), then calls initViews and initData in that
 * order, which subclasses override to build their layout and load data. onResume and onPause
 * report the page to analytics under title, so a subclass must set title in initData, before
 * onResume runs.
 */
package com.galbenex.chaobaida.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.galbenex.chaobaida.R;
import com.galbenex.chaobaida.util.VolleySingleton;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class BaseActivity extends Activity {

	protected SharedPreferences sp;
	protected MyApplication myApp;
	protected RequestQueue requestQueue;
	
	protected String title;
	protected TextView titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Automatic activity tracking is turned off because pages are reported by title in
		// onResume and onPause.
		MobclickAgent.openActivityDurationTrack(false);
		myApp = (MyApplication) getApplicationContext();
		sp = getSharedPreferences("config", MODE_PRIVATE);
		requestQueue = VolleySingleton.getInstance().getRequestQueue();
		// initViews must run first, since subclasses use views such as titleBar inside initData.
		initViews();
		initData();
	}

	protected void initViews() {};
	protected void initData() {};

	// 点击back键时返回
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			// The back key is consumed here so the exit goes through finish and plays its
			// animation.
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.activity_left_in,
				R.anim.activity_left_out);
	}

	@Override
	protected void onResume() {
		MobclickAgent.onPageStart(title);
		MobclickAgent.onResume(this);
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(title);
		MobclickAgent.onPause(this);
		StatService.onPause(this);
		super.onPause();
	}
	
	/**
	 * Logs one attribute under eventID, with event as the key and text as its value.
	 */
	protected void sendStatistics(String eventID, String event, String text) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(event, text);
		MobclickAgent.onEvent(this, eventID, map);
	}
}
