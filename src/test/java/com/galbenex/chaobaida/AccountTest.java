/*
 * Drives HomeActivity's 我的 tab under Robolectric through login, registration, logout, daily
 * sign-in, share coins, the Taobao session and the version check. Each test checks both the screen
 * and the backend's records. The social accounts a test needs are set as system properties, and
 * noAccounts clears them after every test so that none carries into the next.
 */
package com.galbenex.chaobaida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galbenex.chaobaida.activity.HomeActivity;
import com.galbenex.chaobaida.activity.MainActivity;
import com.galbenex.chaobaida.activity.MessageCenterActivity;
import com.galbenex.chaobaida.activity.MyApplication;
import com.galbenex.chaobaida.activity.RegisterActivity;
import com.galbenex.chaobaida.coin.Coin;
import com.galbenex.chaobaida.service.UpdateService;
import com.galbenex.chaobaida.widget.ShareCoinsPopup;
import com.galbenex.chaobaida.widget.UpdatePopup;
import com.taobao.tae.sdk.TaeSDK;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 我的: login, registration, logout, sign-in, coins for sharing, Taobao and the version. */
public class AccountTest extends AppTest {
	private MyApplication app;
	private HomeActivity home;
	private View me;

	@After
	public void noAccounts() {
		for (String key : new String[] { "sharesdk.QZone.userId", "sharesdk.QZone.userName", "sharesdk.QZone.userIcon",
				"sharesdk.SinaWeibo.userId", "sharesdk.SinaWeibo.userName", "sharesdk.SinaWeibo.userIcon",
				"tae.account" })
			System.clearProperty(key);
	}

	/**
	 * Builds a fresh HomeActivity, clicks the fourth indicator tab and keeps that fragment's view;
	 * each call replaces home and me.
	 */
	private void openMeTab() {
		app = (MyApplication) RuntimeEnvironment.getApplication();
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		((ViewGroup) ((ViewGroup) home.findViewById(R.id.indicator)).getChildAt(0)).getChildAt(3).performClick();
		me = HomeActivity.mFragments[3].getView();
	}

	private String text(int id) {
		return ((TextView) me.findViewById(id)).getText().toString();
	}

	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	/**
	 * The icon property is built from the id; a test that wants an account without a picture
	 * clears it afterwards.
	 */
	private static void account(String platform, String id, String name) {
		System.setProperty("sharesdk." + platform + ".userId", id);
		System.setProperty("sharesdk." + platform + ".userName", name);
		System.setProperty("sharesdk." + platform + ".userIcon", "http://img.shop.example/icon/" + id + ".jpg");
	}

	/** Logs in through MainActivity, started by the 我的 tab, and hands the result back to it. */
	private void logIn(int button) {
		// getNextStartedActivity consumes the intent, so this must follow the click that started
		// MainActivity. The same intent is then handed back with RESULT_OK.
		Intent toLogin = shadowOf(home).getNextStartedActivity();
		MainActivity login = open(MainActivity.class, toLogin);
		login.findViewById(button).performClick();
		waitFor(login::isFinishing);
		shadowOf(home).receiveResult(toLogin, Activity.RESULT_OK, null);
	}

	/** Signs in with an unknown account through MainActivity, which opens the registration. */
	private RegisterActivity toRegistration(int button) {
		MainActivity login = open(MainActivity.class, shadowOf(home).getNextStartedActivity());
		login.findViewById(button).performClick();
		waitFor(login::isFinishing);
		// The registration screen is started by MainActivity, not by home, so its intent is taken
		// from the login activity.
		return open(RegisterActivity.class, shadowOf(login).getNextStartedActivity());
	}

	/** Starts the app again with the saved uid, as a new process does. */
	private void restartAs(String uid) {
		prefs().edit().putString("uid", uid).commit();
		app = (MyApplication) RuntimeEnvironment.getApplication();
		// onCreate is called by hand to rerun the startup for the saved uid; the user appears
		// later, hence the wait.
		app.onCreate();
		waitFor(() -> app.getUser_2() != null);
	}

	private int serverCoins(String uid) throws Exception {
		return backend.user(uid).getInt("coins");
	}

	@Test
	public void registeredAccountLogsIn() throws Exception {
		account("QZone", "qq-100", "小美");
		openMeTab();
		assertEquals("登录", text(R.id.btn_share));
		me.findViewById(R.id.btn_share).performClick();
		logIn(R.id.qq_login);
		// The QZone account qq-100 belongs to u100 on the backend, so the login saves that uid and
		// the tab shows the server's coin count.
		assertEquals("u100", prefs().getString("uid", null));
		assertEquals("小美", text(R.id.tv_name));
		assertEquals(String.valueOf(serverCoins("u100")), text(R.id.tv_coins_count));
		assertEquals("5", text(R.id.tv_hongbao_count));
		assertEquals("退出", text(R.id.btn_share));
	}

	@Test
	public void failedSignInHidesTheSpinner() {
		openMeTab();
		me.findViewById(R.id.btn_share).performClick();
		MainActivity login = open(MainActivity.class, shadowOf(home).getNextStartedActivity());
		login.findViewById(R.id.qq_login).performClick();
		// The spinner shows as soon as the button is clicked. No account properties are set, so
		// the authorisation fails, and the test then expects the toast and a hidden spinner.
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_loading).getVisibility());
		waitFor(() -> "授权失败请稍后重试~".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, login.findViewById(R.id.login_loading).getVisibility());
	}

	@Test
	public void unknownAccountRegisters() throws Exception {
		account("SinaWeibo", "wb-1", "微博妞");
		openMeTab();
		me.findViewById(R.id.btn_share).performClick();
		// peek leaves the intent in place, so toRegistration can still take it while this test
		// keeps it to hand back a result later.
		Intent toLogin = shadowOf(home).peekNextStartedActivity();
		RegisterActivity register = toRegistration(R.id.weibo_login);
		((TextView) register.findViewById(R.id.username)).setText("xiaomei");
		((TextView) register.findViewById(R.id.phone)).setText("13900000009");
		((TextView) register.findViewById(R.id.password)).setText("abc");
		((TextView) register.findViewById(R.id.confirepsaaword)).setText("abd");
		register.findViewById(R.id.layout_register_commit).performClick();
		// abc against abd fails the confirmation check, and the toast is expected at once, without
		// a wait.
		assertEquals("两次密码不一样", ShadowToast.getTextOfLatestToast());
		// the name is taken
		((TextView) register.findViewById(R.id.confirepsaaword)).setText("abc");
		register.findViewById(R.id.layout_register_commit).performClick();
		// The taken name is only reported after the submit completes, so the test waits for the
		// toast and then checks that the loading view is hidden again.
		waitFor(() -> "用户名或者邮箱已经存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, register.findViewById(R.id.ll_shopping_loading).getVisibility());

		((TextView) register.findViewById(R.id.username)).setText("weiboniu");
		register.findViewById(R.id.layout_register_commit).performClick();
		waitFor(register::isFinishing);
		String uid = prefs().getString("uid", null);
		// The saved username is the phone number, not the name typed in.
		assertEquals("13900000009", backend.user(uid).getString("username"));
		// The result handed back is RESULT_CANCELED, yet the tab is still expected to show the
		// registered user.
		shadowOf(home).receiveResult(toLogin, Activity.RESULT_CANCELED, null);
		assertEquals("微博妞", text(R.id.tv_name));
		assertEquals("退出", text(R.id.btn_share));
	}

	@Test
	public void skippingRegistrationSendsNull() throws Exception {
		account("QZone", "qq-skip", "跳过妞");
		// an account without a picture
		System.clearProperty("sharesdk.QZone.userIcon");
		openMeTab();
		me.findViewById(R.id.btn_share).performClick();
		RegisterActivity register = toRegistration(R.id.qq_login);
		register.findViewById(R.id.tv_notreg).performClick();
		waitFor(register::isFinishing);
		// Skipping the registration stores the string "null" as the username, not a JSON null.
		assertEquals("null", backend.user(prefs().getString("uid", null)).getString("username"));
		assertEquals("跳过妞", app.getUser_2().getNick());
		// it logs in again, now registered
		String uid = prefs().getString("uid", null);
		openMeTab();
		me.findViewById(R.id.btn_share).performClick();
		// The first click logs the skipped account out, and this second click starts the login
		// again.
		me.findViewById(R.id.btn_share).performClick();
		logIn(R.id.qq_login);
		// The second login finds the account made by the skip, so the saved uid stays the same.
		assertEquals(uid, prefs().getString("uid", null));
		assertEquals("跳过妞", text(R.id.tv_name));
	}

	@Test
	public void restartReloadsTheUserAndLogoutClearsIt() {
		restartAs("u100");
		assertEquals("小美", app.getUser_2().getNick());
		openMeTab();
		assertEquals("小美", text(R.id.tv_name));
		assertEquals("退出", text(R.id.btn_share));
		me.findViewById(R.id.btn_share).performClick();
		// Logging out clears both the in-memory user and the saved uid and resets every text on
		// the tab.
		assertNull(app.getUser_2());
		assertNull(prefs().getString("uid", null));
		assertEquals("Hi~美妞", text(R.id.tv_name));
		assertEquals("0", text(R.id.tv_coins_count));
		assertEquals("0", text(R.id.tv_hongbao_count));
		assertEquals("登录", text(R.id.btn_share));
	}

	@Test
	public void signInAsksForLoginFirstThenOncePerDay() throws Exception {
		account("QZone", "qq-101", "小丽");
		openMeTab();
		me.findViewById(R.id.bt_qiandao).performClick();
		// A sign-in while logged out is refused with a toast; after the login that follows, the
		// sign-in completes without another click, as the 20-coin toast shows.
		assertEquals("登录后就可以签到领金币啦~", ShadowToast.getTextOfLatestToast());
		logIn(R.id.qq_login);
		waitFor(() -> "签到成功，奖励20个金币".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(String.valueOf(serverCoins("u101")), text(R.id.tv_coins_count));
		// 70 is the account's total after the 20 coins of this sign-in.
		assertEquals(70, serverCoins("u101"));

		me.findViewById(R.id.bt_qiandao).performClick();
		// A second sign-in on the same day is refused and leaves the coins at 70.
		waitFor(() -> "今天已经签到过了，明天再来吧".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(70, serverCoins("u101"));

		ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(net).setActiveNetworkInfo(null);
		me.findViewById(R.id.bt_qiandao).performClick();
		// With no active network, NetUtil.isNetConnected returns false, so this toast comes at
		// once, without a wait.
		assertEquals("没有网络连接", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sharingEarnsCoinsNowOrAfterTheNextLogin() throws Exception {
		openMeTab();
		// Clears any coins owed from earlier tests so that the counts below start from 0.
		Coin.clearLackCoins();
		// logged out: the 搜衣 share is owed
		HomeActivity.mFragments[1].getView().findViewById(R.id.btn_share).performClick();
		// While logged out, each share raises lackCoins by SHARE_COINS: 10 after the first share,
		// 20 after the second.
		waitFor(() -> Coin.getLackCoins() == Coin.SHARE_COINS);
		// and so is one from the message centre
		open(MessageCenterActivity.class, new Intent(app, MessageCenterActivity.class))
				.findViewById(R.id.btn_share).performClick();
		waitFor(() -> Coin.getLackCoins() == 2 * Coin.SHARE_COINS);
		// the next login claims them
		account("QZone", "qq-102", "小芳");
		me.findViewById(R.id.btn_share).performClick();
		logIn(R.id.qq_login);
		waitFor(() -> "成功增加金币".equals(ShadowToast.getTextOfLatestToast()));
		// Claiming adds the owed 20 to the account's 50 on the server and sets lackCoins back to
		// 0.
		assertEquals(50 + 2 * Coin.SHARE_COINS, serverCoins("u102"));
		assertEquals(0, Coin.getLackCoins());
		// logged in: the 逛街 share adds them on the server and to the user
		HomeActivity.mFragments[0].getView().findViewById(R.id.btn_share).performClick();
		// Logged in, the share goes straight to the server, and the returned total, 80, is written
		// into the in-memory User as well.
		waitFor(() -> app.getUser_2().getCoins() == 50 + 3 * Coin.SHARE_COINS);
		assertEquals(50 + 3 * Coin.SHARE_COINS, serverCoins("u102"));
	}

	@Test
	public void coinsPopupMarksItsShare() {
		openMeTab();
		ShareCoinsPopup popup = new ShareCoinsPopup(home, R.style.MyDialog);
		popup.show();
		popup.findViewById(R.id.btn_share).performClick();
		// A share started from ShareCoinsPopup must be recorded with type 2, the value
		// Coin.shareSuccess sends while isPopup is set.
		waitFor(() -> backend.records("/mobileapp/stat/insert_cbdstat").stream()
				.anyMatch(r -> "share".equals(r.get("action")) && "2".equals(r.get("type"))));
	}

	@Test
	public void taobaoLoginOpensTheCartWhichAnswersUnpaid() {
		TaeSDK.getSession().login(null);
		openMeTab();
		me.findViewById(R.id.ll_tb_login).performClick();
		// With no tae.account property, the Taobao login fails with a toast. Once the property is
		// set, the login succeeds and opens the cart.
		waitFor(() -> "登录失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		System.setProperty("tae.account", "tb_user");
		// lastPage is cleared before each step, so each assertion sees only the page that step
		// opened.
		TaeSDK.lastPage = null;
		me.findViewById(R.id.ll_tb_login).performClick();
		waitFor(() -> "成功登录淘宝".equals(text(R.id.tv_tb_login)));
		assertEquals("cart", TaeSDK.lastPage);
		TaeSDK.lastPage = null;
		me.findViewById(R.id.ll_tb_cart).performClick();
		assertEquals("cart", TaeSDK.lastPage);
		TaeSDK.getSession().login(null);
	}

	@Test
	public void sameVersionSaysSo() {
		openMeTab();
		// The version check stores its result in the background, so the test waits for it before
		// clicking 检测版本.
		waitFor(() -> app.getUpdateInfo() != null);
		me.findViewById(R.id.rl_check_version).performClick();
		assertEquals("亲，已经是新版了喔", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newerVersionOffersTheUpdateWhichDownloads() throws Exception {
		File data = dataCopy();
		// upgrade 2 marks the update as forced, which the popup must show in its title and in its
		// exit button.
		write(data, "version.json", "{\"v\":\"1.1\",\"url\":\"http://www.shop.example/download/chaobaida.apk\","
				+ "\"desc\":\"新增美甲模板\",\"upgrade\":2}");
		withData(data, () -> {
			openMeTab();
			// The popup opens without a click because version 1.1 differs from the installed
			// version.
			waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdatePopup);
			UpdatePopup popup = (UpdatePopup) ShadowDialog.getLatestDialog();
			assertEquals("【紧急】", ((TextView) popup.findViewById(R.id.tv_title)).getText().toString());
			assertEquals("退出应用", ((TextView) popup.findViewById(R.id.btn_nexttime)).getText().toString());
			assertEquals("新增美甲模板", ((TextView) popup.findViewById(R.id.tv_whatbug)).getText().toString());
			popup.dismiss();
			// 检测版本 shows it again
			me.findViewById(R.id.rl_check_version).performClick();
			popup = (UpdatePopup) ShadowDialog.getLatestDialog();
			assertTrue(popup.isShowing());
			popup.findViewById(R.id.btn_updatenow).performClick();
			Intent download = shadowOf(app).getNextStartedService();
			assertEquals(UpdateService.class.getName(), download.getComponent().getClassName());
			UpdateService service = Robolectric.buildService(UpdateService.class, download).create().get();
			// Robolectric does not run a started service, so onStartCommand is called by hand with
			// the intent the popup sent.
			service.onStartCommand(download, 0, 1);
			File apk = new File(service.getExternalFilesDir(null), "chaobaida.apk");
			waitFor(() -> apk.length() > 0);
			// The installer is started from the download thread after the file has been written,
			// so it is awaited separately.
			waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
			Intent install = shadowOf(app).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
		});
	}
}
