/*
 * Hosts the main screen, where a FragmentIndicator switches between four fragments declared in the
 * layout and only the selected one is visible. onCreate registers a receiver for share-success
 * broadcasts, creates the launcher shortcut once, initialises sharing and runs a version check,
 * and onDestroy unregisters the receiver. Page analytics follow FragmentIndicator's static current
 * index: tracking starts in onResume and ends in onPause. The back key first returns to tab 0, and
 * a quick double press then exits. A SHARE_SUCCESS_ACTION broadcast reaches ShareBroadcastReciver,
 * which asks Coin to credit the share.
 */
package com.galbenex.chaobaida.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.galbenex.chaobaida.R;
import com.galbenex.chaobaida.coin.Coin;
import com.galbenex.chaobaida.fragment.FragmentIndicator;
import com.galbenex.chaobaida.net.NetUtil;
import com.galbenex.chaobaida.share.OneKeyShareCallback;
import com.galbenex.chaobaida.util.CheckVersion;
import com.galbenex.chaobaida.widget.ShareCoinsPopup;
import com.taobao.tae.sdk.callback.CallbackContext;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;

public class HomeActivity extends FragmentActivity {

	private ShareBroadcastReciver reciver;
	/**
	 * On the first tab, two back presses closer together than waitTime ms exit. touchTime holds
	 * the time of the last press that showed the exit toast.
	 */
	long waitTime = 2000;
	long touchTime = 0;

	public static final String SHARE_SUCCESS_ACTION = "com.galbenex.activity.SHARE_SUCCESS_ACTION";

	/**
	 * Static flag that is true between onResume and onPause and can be read from other classes.
	 */
	public static boolean isForeground = false;

	/**
	 * Static so other classes can reach the fragments. It is rebuilt in setFragmentIndicator on
	 * each onCreate.
	 */
	public static Fragment[] mFragments;

	/**
	 * This order fixes each tab's index, and those are the indices passed to init and used as
	 * FragmentIndicator positions.
	 */
	int[] fragIds = { R.id.fragment_shopping, R.id.fragment_specialselling,
			R.id.fragment_nail, R.id.fragment_me };

	private SharedPreferences sp;
	private MyApplication myApp;

	private Coin coin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("HomeDebug", "open home 1");
		super.onCreate(savedInstanceState);
		MobclickAgent.openActivityDurationTrack(false);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// The same config preferences hold the flag that createShortCut reads, so sp must be set
		// before that call.
		sp = this.getSharedPreferences("config", Context.MODE_PRIVATE);
		myApp = (MyApplication) getApplicationContext();
		reciver = new ShareBroadcastReciver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(SHARE_SUCCESS_ACTION);
		registerReceiver(reciver, intentFilter);
		createShortCut(this);
		ShareSDK.initSDK(this);
		setFragmentIndicator(0);
		CheckVersion.checkVersion(this);
	}

	/**
	 * The fragments must already exist in the layout because they are looked up by view id. Both
	 * the indicator listener and the default tab go through init.
	 */
	private void setFragmentIndicator(int whichIsDefault) {
		mFragments = new Fragment[fragIds.length];
		for (int i = 0; i < fragIds.length; i++) {
			mFragments[i] = getSupportFragmentManager()
					.findFragmentById(fragIds[i]);
		}
		FragmentIndicator mIndicator = (FragmentIndicator) findViewById(R.id.indicator);
		mIndicator.init();
		FragmentIndicator.setIndicator(whichIsDefault);
		mIndicator
				.setOnIndicateListener(new FragmentIndicator.OnIndicateListener() {

					@Override
					public void onIndicate(View v, int which) {
						init(which);
					}
				});
		init(whichIsDefault);
	}


	public void init(int which) {
		// Hides every fragment, then shows one. Each hide and show is its own transaction,
		// committed in turn.
		hideFragment(mFragments.length);
		showFragment(which);
	}

	private void hideFragment(int total) {
		for (int i = 0; i < total; i++) {
			getSupportFragmentManager().beginTransaction().hide(mFragments[i])
					.commit();
		}
	}

	private void showFragment(int index) {
		getSupportFragmentManager().beginTransaction().show(mFragments[index])
				.commit();
	}

	

	public void showShareAll() {
		Toast.makeText(this, "请稍后，正在分享中...", Toast.LENGTH_LONG).show();
		OnekeyShare oks = new OnekeyShare();
		// Uses the first entry of shareInfos when present, otherwise a built-in title, text, image
		// and link.
		if (myApp.shareInfos != null && myApp.shareInfos.get(0) != null) {
			oks.setTitle(myApp.shareInfos.get(0).title);
			oks.setTitleUrl(myApp.shareInfos.get(0).url);
			oks.setText(myApp.shareInfos.get(0).content);
			oks.setImageUrl(myApp.shareInfos.get(0).pic);
			oks.setUrl(myApp.shareInfos.get(0).url);
		} else {
			oks.setTitle("我抢先参加了免费换美衣活动，你行你上！");
			oks.setTitleUrl("http://www.shop.example/qz/statics/jump?url=http%3A%2F%2Fwww.shop.example%2Fstatic%2Fcbd%2Fgetcoins.html&channel=app1230");
			oks.setText("潮百搭，千万MM都在玩的变美神器，下载有机会送美衣哦~");
			oks.setImageUrl("http://img.cdn.example/imgextra/share.jpg");
			oks.setUrl("http://www.shop.example/qz/statics/jump?url=http%3A%2F%2Fwww.shop.example%2Fstatic%2Fcbd%2Fgetcoins.html&channel=app1230");
		}
		oks.setSilent(false);
		oks.setCallback(new OneKeyShareCallback(this));
		oks.show(this);
	}

	private void createShortCut(Context context) {
		// The flag makes this run only until the config preferences are cleared. Setting duplicate
		// to false also asks the launcher not to add a second icon.
		if (!sp.getBoolean("shortcutcreated", false)) {
			Intent intent = new Intent(
					"com.android.launcher.action.INSTALL_SHORTCUT");
			intent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
					context.getString(R.string.app_name));
			intent.putExtra("duplicate", false);
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_LAUNCHER);
			// The shortcut launches SplashActivity, not this activity.
			ComponentName comp = new ComponentName(context.getPackageName(),
					context.getPackageName() + ".activity.SplashActivity");
			i.setComponent(comp);
			intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, i);
			Parcelable iconResource = Intent.ShortcutIconResource
					.fromContext(context, R.drawable.ic_launcher);
			intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
			context.sendBroadcast(intent);
			sp.edit().putBoolean("shortcutcreated", true).commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isForeground = true;
		// The page name comes from STRINGS at the current indicator index, so onPause ends the
		// same name that onResume started, as long as the index has not changed in between.
		MobclickAgent.onPageStart(FragmentIndicator.STRINGS[FragmentIndicator.mCurIndicator]);
		Log.v("HomeTrack", "start"+FragmentIndicator.mCurIndicator);
		MobclickAgent.onResume(this);

		// Android腾讯分析统计组件
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(FragmentIndicator.STRINGS[FragmentIndicator.mCurIndicator]);
		Log.v("HomeTrack", "end"+FragmentIndicator.mCurIndicator);
		MobclickAgent.onPause(this);
		
		StatService.onPause(this);
		isForeground = false;
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(reciver);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (KeyEvent.KEYCODE_BACK == keyCode) {
				// On any other tab, back switches to tab 0 and moves the page tracking with it,
				// instead of leaving.
				if (FragmentIndicator.mCurIndicator != 0) {
					MobclickAgent.onPageEnd(FragmentIndicator.STRINGS[FragmentIndicator.mCurIndicator]);
					MobclickAgent.onPageStart(FragmentIndicator.STRINGS[0]);
					FragmentIndicator.setIndicator(0);
					init(0);
					return true;
				} else {
					long currentTime = System.currentTimeMillis();
					// Example: a first press at 10000 ms with touchTime 0 gives 10000 ≥ 2000, so
					// it shows the toast and stores 10000. A second press at 11500 gives 1500 <
					// 2000, so the activity finishes.
					if (currentTime - touchTime >= waitTime) {
						Toast.makeText(HomeActivity.this, "再按一次返回键退出潮百搭",
								Toast.LENGTH_SHORT).show();
						touchTime = currentTime;
						return true;
					} else {
						finish();
						return true;
					}
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result is forwarded to CallbackContext before super, so that SDK sees every activity
		// result.
		CallbackContext.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class ShareBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("HomeTrack", "share----" + intent.getAction());
			if (intent.getAction().equals(SHARE_SUCCESS_ACTION)) {
				// Coin is fetched once and kept. Only that first fetch needs a network connection,
				// and without one this share is not credited.
				if (coin == null) {
					if (!NetUtil.isNetConnected(getApplicationContext())) {
						Toast.makeText(HomeActivity.this, "获取金币失败，请检查网络",
								Toast.LENGTH_SHORT).show();
						return;
					}
					coin = Coin.getInstance(HomeActivity.this);
				}
				// When ShareCoinsPopup reports a share, Coin.isPopup is set before shareSuccess
				// runs.
				if (ShareCoinsPopup.getIsShare()) {
					Coin.isPopup = true;
				}
				coin.shareSuccess();
			}
		}
	}
}
