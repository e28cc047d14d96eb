/*
 * Signs a user in through a ShareSDK platform (QZone or SinaWeibo), then asks the app server
 * whether that third-party account is registered. A button click shows the spinner and calls
 * authorizeLogin. An already-authorized platform is handled at once; otherwise showUser runs and
 * the PlatformActionListener callbacks report back. These results are posted as UIHandler messages
 * to handleMessage, which builds a User from the platform's stored data and passes it through
 * loginSuccess to userLogin's server request. goToReg reads the reply and either opens
 * RegisterActivity or stores the user app-wide and finishes with result code 1.
 */
package com.galbenex.chaobaida.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.galbenex.chaobaida.R;
import com.galbenex.chaobaida.bean.User;
import com.galbenex.chaobaida.util.LogUtil;
import com.galbenex.chaobaida.util.UrlUtil;

import java.util.HashMap;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements Handler.Callback, PlatformActionListener,
		View.OnClickListener {

	/**
	 * Message codes for handleMessage. Each what value selects one case of its switch, so the
	 * values must stay distinct.
	 */
	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_LOGIN = 2;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR = 4;
	private static final int MSG_AUTH_COMPLETE = 5;
	private static final int SHOW_PROGRESS = 6;
	private static final int HIDE_PROGRESS = 7;
	/**
	 * Loading overlay, shown when a login button is pressed. It is hidden on cancel, on error or
	 * when the server reply fails, and nothing hides it while the server request is in flight.
	 */
	private LinearLayout progressbar;

	public static String LOGIN = "login";

	@Override
	protected void initViews() {
		// initData reads titleBar and progressbar, which are assigned here, so it has to run after
		// this method.
		setContentView(R.layout.quicklogin);
		progressbar = (LinearLayout) findViewById(R.id.login_loading);
		titleBar = (TextView) findViewById(R.id.title_bar);
	}

	@Override
	protected void initData() {
		// ShareSDK is initialised here, before onClick creates any platform object.
		ShareSDK.initSDK(this);
		title = "登录";
		titleBar.setText(title);
		((TextView) progressbar.findViewById(R.id.tv_loading)).setText("正在登录...");
		findViewById(R.id.rl_tb_title_back).setOnClickListener(this);
		findViewById(R.id.qq_login).setOnClickListener(this);
		findViewById(R.id.weibo_login).setOnClickListener(this);
	}

	/**
	 * Sends the login JSON to checkThirdReg as two query parameters: pf holds the platform name,
	 * and a parameter named after that platform holds its inner object as a JSON string. For
	 * example, {"pf":"P","P":{"uid":"7"}} becomes pf=P and P={"uid":"7"}. If either key is
	 * missing, getString or getJSONObject throws JSONException to the caller before any request is
	 * sent.
	 */
	private void userLogin(JSONObject json) throws JSONException {
		LogUtil.info(MainActivity.class, json.toString());
		Log.v("rowan", json.toString());
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		String platform = json.getString("pf");
		params.put("pf", platform);
		params.put(platform, json.getJSONObject(platform).toString());
		fh.get(UrlUtil.getUrl("/mobileapp/checkThirdReg"), params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				Log.v("rowan", t);
				// The raw reply string goes straight to goToReg, which parses it and handles a
				// malformed body itself.
				goToReg(t);
			}

			// On network failure the spinner is hidden.
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				progressbar.setVisibility(View.GONE);
				Toast.makeText(MainActivity.this, "登录失败请稍后重试~", Toast.LENGTH_SHORT).show();
			};
		});

	}

	/**
	 * Converts the User into the nested JSON that userLogin expects. The inner object holds only
	 * the non-null fields among nick, uid (the third-party id) and icon, and it sits under the
	 * platform name next to a pf key. Gender is stored on the User but is not forwarded. With a
	 * null user or platform the outer object stays empty, userLogin then throws on the missing pf,
	 * and the catch here only prints the trace.
	 */
	private void loginSuccess(User user) {
		try {
			JSONObject obj = new JSONObject();
			if (user != null && user.getNick() != null)
				obj.put("nick", user.getNick());
			if (user != null && user.getUid3rd() != null)
				obj.put("uid", user.getUid3rd());
			if (user != null && user.getIcon() != null)
				obj.put("icon", user.getIcon());
			JSONObject loginJson = new JSONObject();
			if (user != null && user.getPlatForm() != null) {
				loginJson.put("pf", user.getPlatForm());
				loginJson.put(user.getPlatForm(), obj);
			}
			userLogin(loginJson);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Back sets result code 1 and closes the screen; goToReg sets the same code after a registered
	 * login. Other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(1);
			finish();
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}

	/**
	 * An authorized platform with a stored user id becomes a MSG_USERID_FOUND message carrying the
	 * Platform, so the user is read from its local store without another request. An unauthorized
	 * platform gets this activity as its listener, and showUser(null) starts the user-info
	 * request. Its result later arrives in onComplete, onCancel or onError with ACTION_USER_INFOR.
	 */
	private void authorizeLogin(Platform plat) {
		if (plat != null) {
			// 判断指定平台是否已经完成授权
			if (plat.isValid()) {
				String userId = plat.getDb().getUserId();
				if (userId != null) {
					Message msg = new Message();
					msg.what = MSG_USERID_FOUND;
					msg.obj = plat;
					UIHandler.sendMessage(msg, this);
					login(plat.getName());
				}
			} else {
				plat.setPlatformActionListener(this);
				plat.SSOSetting(false);
				plat.showUser(null);
			}
		}
	}

	private void login(String plat) {
		Message msg = new Message();
		msg.what = MSG_LOGIN;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	/**
	 * Runs the login steps that touch views or start the next step; the listener callbacks only
	 * post messages here. MSG_USERID_FOUND and MSG_AUTH_COMPLETE both copy name, icon, id and
	 * gender from the platform's local store into a User and hand it to loginSuccess.
	 */
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_LOGIN: {
			break;
		}
		case MSG_USERID_FOUND: {
			Platform platform = (Platform) msg.obj;
			String nick = platform.getDb().getUserName();
			String icon = platform.getDb().getUserIcon();
			String userId = platform.getDb().getUserId();
			String gender = platform.getDb().getUserGender();
			User user = new User();
			user.setPlatForm(platform.getName());
			user.setGender(gender);
			user.setIcon(icon);
			user.setUid3rd(userId);
			user.setNick(nick);
			loginSuccess(user);
			break;
		}
		case MSG_AUTH_CANCEL: {
			progressbar.setVisibility(View.GONE);
			break;
		}
		case MSG_AUTH_ERROR: {
			progressbar.setVisibility(View.GONE);
			Toast.makeText(this, "授权失败请稍后重试~", Toast.LENGTH_SHORT).show();
			break;
		}
		case MSG_AUTH_COMPLETE: {
			Platform platform = (Platform) msg.obj;
			String nick = platform.getDb().getUserName();
			String icon = platform.getDb().getUserIcon();
			String userId = platform.getDb().getUserId();
			String gender = platform.getDb().getUserGender();
			User user = new User();
			user.setPlatForm(platform.getName());
			user.setGender(gender);
			user.setIcon(icon);
			user.setUid3rd(userId);
			user.setNick(nick);
			loginSuccess(user);
			break;
		}
		case SHOW_PROGRESS: {
			progressbar.setVisibility(View.VISIBLE);
			break;
		}
		case HIDE_PROGRESS: {
			progressbar.setVisibility(View.GONE);
			break;
		}
		}
		return false;
	}

	/**
	 * A cancelled user-info request posts MSG_AUTH_CANCEL. Any cancelled action then also posts
	 * HIDE_PROGRESS, so the spinner is hidden either way.
	 */
	public void onCancel(Platform plat, int action) {
		if (action == Platform.ACTION_USER_INFOR) {
			Message msg = new Message();
			msg.what = MSG_AUTH_CANCEL;
			msg.obj = plat;
			UIHandler.sendMessage(msg, this);
		}
		Message message = new Message();
		message.what = HIDE_PROGRESS;
		UIHandler.sendMessage(message, this);
	}

	/**
	 * A finished user-info request posts MSG_AUTH_COMPLETE with the platform, whose local store
	 * now holds the account data that handleMessage reads.
	 */
	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		if (action == Platform.ACTION_USER_INFOR) {
			Message msg = new Message();
			msg.what = MSG_AUTH_COMPLETE;
			msg.obj = plat;
			UIHandler.sendMessage(msg, this);
			login(plat.getName());
		}
		Message message = new Message();
		UIHandler.sendMessage(message, this);
	}

	/**
	 * Only errors from the user-info request reach the user, as MSG_AUTH_ERROR, which hides the
	 * spinner and shows a toast. Errors from other actions are only printed.
	 */
	public void onError(Platform plat, int action, Throwable t) {
		if (action == Platform.ACTION_USER_INFOR) {
			Message msg = new Message();
			msg.what = MSG_AUTH_ERROR;
			msg.obj = plat;
			UIHandler.sendMessage(msg, this);
		}
		t.printStackTrace();
	}

	/**
	 * Response is {"isReg": bool, "data": ...}. The unregistered data holds "pf" and an object
	 * keyed by that pf with nick, uid and icon, each of which may be missing. The registered data
	 * also carries money, username, _id and coins. Any other missing key throws, and the catch
	 * hides the spinner and says the login failed.
	 */
	private void goToReg(String info) {
		try {
			JSONObject json = new JSONObject(info);
			if (json.getBoolean("isReg")) {
				Log.v("quinn", "isReg");
			} else {
				Log.v("quinn", "notReg");
			}
			if (!json.getBoolean("isReg")) {
				// data is read as a string and parsed again. A nested object also works here,
				// since getString returns its JSON text.
				String data = json.getString("data");
				JSONObject dataJson = new JSONObject(data);
				String pf = dataJson.getString("pf");
				dataJson = dataJson.getJSONObject(pf);
				String nick = dataJson.optString("nick", null);
				String uid = dataJson.optString("uid", null);
				String icon = dataJson.optString("icon", null);
				// The unregistered User has no server id, money or coins. RegisterActivity
				// receives it as the "user" extra, and this screen closes without setting a
				// result.
				User user = new User();
				user.setPlatForm(pf);
				user.setUid3rd(uid);
				user.setIcon(icon);
				user.setNick(nick);
				Intent intent = new Intent(MainActivity.this, RegisterActivity.class);
				intent.putExtra("user", user);
				startActivity(intent);
				finish();
			} else {
				// The reply is parsed a second time here, this time reading data as an object
				// rather than a string.
				JSONObject obj = new JSONObject(info).getJSONObject("data");
				int money = obj.getInt("money");
				String username = obj.getString("username");
				String uid = obj.getString("_id");
				String pf = obj.getString("pf");
				int coins = obj.getInt("coins");
				obj = obj.getJSONObject(pf);
				String nick = obj.optString("nick", null);
				String icon = obj.optString("icon", null);
				String uid3rd = obj.optString("uid", null);
				User user = new User();
				user.setMoney(money);
				user.setUserName(username);
				user.setUid(uid);
				user.setPlatForm(pf);
				user.setCoins(coins);
				user.setNick(nick);
				user.setIcon(icon);
				user.setUid3rd(uid3rd);
				// Stores the user app-wide and saves the server _id under "uid", the same
				// preference key that MyApplication reads at startup to reload the user.
				myApp.setUser(user);
				sp.edit().putString("uid", uid).commit();
				setResult(1);
				finish();
			}
		} catch (Exception e) {
			progressbar.setVisibility(View.GONE);
			Toast.makeText(this, "登录失败请稍后重试~", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	/**
	 * Each login button shows the spinner first and creates a new platform object, so every tap
	 * runs authorizeLogin again.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_tb_title_back:
			finish();
			break;
		case R.id.qq_login:
			progressbar.setVisibility(View.VISIBLE);
			authorizeLogin(new QZone(this));
			break;
		case R.id.weibo_login:
			progressbar.setVisibility(View.VISIBLE);
			authorizeLogin(new SinaWeibo(this));
			break;
		}
	}

}
