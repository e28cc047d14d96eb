/*
 * Shows a web page in a WebView with JavaScript, DOM storage and database storage enabled, and
 * offers a fixed share message. initViews builds the layout, takes the page URL from the
 * application object, and loads it only when the network is up; on that same path it stores the
 * viewing day in the "config" preferences and then broadcasts an intent. initData uses the views
 * that initViews finds, so it must run after initViews. The title back button and the back key
 * both finish with RESULT_CANCELED and a left-slide animation. onResume and onPause report page
 * start and end to two analytics services.
 */
package com.galbenex.chaobaida.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.galbenex.chaobaida.R;
import com.galbenex.chaobaida.net.NetUtil;
import com.galbenex.chaobaida.share.OneKeyShareCallback;
import com.galbenex.chaobaida.util.LogUtil;
import com.galbenex.chaobaida.util.UmengStatic;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.HashMap;

@SuppressLint("JavascriptInterface")
public class MessageCenterActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout rl_tb_title_back;
	private Button message_share;
	private WebView web_message;
	private SharedPreferences sp;
	/**
	 * Supplies the URL to load; if it is null, the page falls back to a fixed home page.
	 */
	private MyApplication app;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_tb_title_back:
			// The same result the back key returns.
			setResult(RESULT_CANCELED);
			finish();
			// Called right after finish so that this exit uses the left-slide animation pair.
			overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
			break;
		case R.id.btn_share:
			// Attribute map sent with the "share_click" analytics event.
			HashMap<String, String> shareMap = new HashMap<String, String>();
			shareMap.put("share", "消息分享");
			MobclickAgent.onEvent(getBaseContext(), "share_click", shareMap);
			// The event is recorded even when offline, but the share sheet opens only when a
			// connection exists.
			if (NetUtil.isNetConnected(getApplicationContext())) {
				showShareAll(false, null);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void initData() {
		rl_tb_title_back.setOnClickListener(this);
		message_share.setOnClickListener(this);
		message_share.setVisibility(View.VISIBLE);
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void initViews() {
		// The "key" extra is optional and is reported only when it is non-empty.
		String key=getIntent().getStringExtra("key");
		if(!TextUtils.isEmpty(key)){
			UmengStatic.sendXG(this, key);
		}
		ShareSDK.initSDK(this);
		app = (MyApplication) getApplication();
		// 关闭统计中activity 及其包含的fragment 统计功能
		MobclickAgent.openActivityDurationTrack(false);
		setContentView(R.layout.activity_message_center);
		sp = this.getSharedPreferences("config", Context.MODE_PRIVATE);
		web_message = (WebView) findViewById(R.id.wv_message);
		rl_tb_title_back = (RelativeLayout) findViewById(R.id.rl_tb_title_back);
		message_share = (Button) findViewById(R.id.btn_share);
		TextView titleBar = (TextView) findViewById(R.id.title_bar);
		titleBar.setText("资讯中心");
		// Passing true also drops cached disk files, so the page is fetched again each time the
		// activity opens.
		web_message.clearCache(true);
		web_message.getSettings().setJavaScriptEnabled(true);
		web_message.getSettings().setBuiltInZoomControls(false);
		// The object is registered only on API 17 and above, where just @JavascriptInterface
		// methods are visible to the page.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			web_message.addJavascriptInterface(new InJavaScriptLocalObj(),
					"local_obj");
		}
		web_message.getSettings().setDomStorageEnabled(true);
		web_message.getSettings().setRenderPriority(
				WebSettings.RenderPriority.HIGH);
		web_message.getSettings().setDatabaseEnabled(true);
		web_message.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtil.info(MessageCenterActivity.class, view.getTitle());
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
		// When offline, the page only shows a toast: nothing loads, checktime is not updated and
		// no broadcast is sent.
		if (NetUtil.isNetConnected(this)) {
			// Falls back to the fixed page when either the application or its activity URL is
			// null.
			if (app != null&&app.getActivityUrl() != null) {
				Log.v("mira", app.getActivityUrl());
				if(app.getActivityCode() == 1){
					web_message.loadUrl(app.getActivityUrl());
				}else{
					web_message.loadUrl(app.getActivityUrl());
				}
			} else {
				web_message.loadUrl("http://www.shop.example");
			}
			SharedPreferences.Editor edit = sp.edit();// 记录查看时间
			Date date = new Date();
			// java.sql.Date.toString gives the day in yyyy-mm-dd form, so only the date is stored,
			// with no time of day.
			edit.putString("checktime", new java.sql.Date(date.getTime()).toString());
			// commit writes synchronously, so receivers of the broadcast below that read checktime
			// see the new day.
			edit.commit();
			// Sent after the preference is saved, so listeners can react to the message center
			// having been viewed.
			Intent sendintent = new Intent("com.galbenex.MessageCenterActivity");
			this.sendBroadcast(sendintent);
			LogUtil.info(MessageCenterActivity.class, "广播发送了");
		} else {
			Toast.makeText(this, "网络连接异常，请检查网络", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	protected void onResume() {
		// umeng 统计页面
		MobclickAgent.onPageStart("消息中心");
		// The page-level call comes before the session-level onResume, and the same pairing is
		// kept in reverse order in onPause.
		MobclickAgent.onResume(this);
		StatService.onResume(this);
		super.onResume();
	}
	

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd("消息中心");
		MobclickAgent.onPause(this);
		StatService.onPause(this);
		super.onPause();
	}

	/**
	 * Exposed to page script under the name "local_obj".
	 */
	final class InJavaScriptLocalObj {
		@JavascriptInterface
		public void showSource(String html) {

		}
	}

	private void showShareAll(boolean silent, final String platform) {
		OnekeyShare oks = new OnekeyShare();
		// title标题，微信、QQ和QQ空间等平台使用
		oks.setTitle("我抢先参加了免费换美衣活动，你行你上！");
		// titleUrl QQ和QQ空间跳转链接
		oks.setTitleUrl("http://www.shop.example/qz/statics/jump?url=http%3A%2F%2Fwww.shop.example%2Fstatic%2Fcbd%2Fgetcoins.html&channel=app1230");
		// text是分享文本，所有平台都需要这个字段
		oks.setText("潮百搭，千万MM都在玩的变美神器，下载有机会送美衣哦~");
		// imageUrl： 图片定义
		oks.setImageUrl("http://img03.taobaocdn.com/imgextra/i3/1803785567/TB2UYUUbpXXXXc4XXXXXXXXXXXX_!!1803785567.jpg");
		// url
		oks.setUrl("http://www.shop.example/qz/statics/jump?url=http%3A%2F%2Fwww.shop.example%2Fstatic%2Fcbd%2Fgetcoins.html&channel=app1230");
		// 是否直接分享
		oks.setSilent(false);
		// Receives the share outcome, with this activity as its context.
		oks.setCallback(new OneKeyShareCallback(this));
		oks.show(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key takes the same path as the title back button; every other key goes to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			setResult(RESULT_CANCELED);
			finish();
			overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

}
