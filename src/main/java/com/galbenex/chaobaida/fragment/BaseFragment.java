/*
 * Base for the home screen's fragments. When the host activity is ready, it caches the
 * HomeActivity, the shared Volley queue, the "config" preferences, MyApplication and the
 * fragment's root view. It then calls, in order, the hook methods initViews, initData and
 * setTitle, so subclass overrides can rely on those fields. The fragment reloads through fillData
 * each time it becomes visible again.
 */
package com.galbenex.chaobaida.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import com.android.volley.RequestQueue;
import com.galbenex.chaobaida.R;
import com.galbenex.chaobaida.activity.HomeActivity;
import com.galbenex.chaobaida.activity.MyApplication;
import com.galbenex.chaobaida.util.VolleySingleton;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class BaseFragment extends Fragment {
	protected HomeActivity mActivity;
	protected View mParent;
	protected RequestQueue requestQueue;
	protected SharedPreferences sp;
	protected MyApplication myApp;
	protected String title = "";
	protected Button btn_share;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Assumes the host is a HomeActivity, and that the layout returned by onCreateView
		// contains btn_share; otherwise the casts or the lookup fail.
		mActivity = (HomeActivity) getActivity();
		requestQueue = VolleySingleton.getInstance().getRequestQueue();
		sp = mActivity.getApplicationContext().getSharedPreferences("config",
				Context.MODE_PRIVATE);
		myApp = (MyApplication) mActivity.getApplication();
		mParent = getView();
		btn_share = (Button) mParent.findViewById(R.id.btn_share);
		initViews();
		initData();
		setTitle();
	}

	/**
	 * Wires the share button to log an event with the current title and open the activity's share
	 * panel; subclasses set title before this runs.
	 */
	protected void setTitle() {
		btn_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendStatistics("share_click", "share", title + "分享");
				mActivity.showShareAll();
			}
		});
	}

	protected void initViews() {
	}

	protected void initData() {
	}

	public void fillData() {
	}

	protected void sendStatistics(String eventID, String event, String text) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(event, text);
		MobclickAgent.onEvent(mActivity, eventID, map);
	}

	/**
	 * Shorthand that always uses "click" as the event's map key.
	 */
	protected void sendStatistics(String eventID, String text) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("click", text);
		MobclickAgent.onEvent(mActivity, eventID, map);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Runs only when the fragment is shown again, not when it is hidden.
		if (!hidden) {
			fillData();
		}
	}

}
