/*
 * Checks what the app does around startup and push: the device record and share texts it loads,
 * and the stat it posts when a tab is left. It also covers the screens that opened JPush
 * notifications start, the forwarding of custom messages, the push_open event on the splash
 * screen, and the message centre page. Results come from the stub backend's records, Robolectric's
 * recorded broadcasts and started activities, and the log tags of the sharing and statistics
 * libraries.
 */
package com.galbenex.chaobaida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.jpush.android.api.JPushInterface;

import com.galbenex.chaobaida.activity.HomeActivity;
import com.galbenex.chaobaida.activity.MessageCenterActivity;
import com.galbenex.chaobaida.activity.MyApplication;
import com.galbenex.chaobaida.activity.SplashActivity;
import com.tencent.android.tpush.XGPushManager;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Startup reports, tab statistics, push messages and the message centre. */
public class PushTest extends AppTest {

	/** Opens a notification with this key; returns the screen it starts. */
	private static Intent openNotification(String key) {
		// Sends the JPush opened broadcast with an extra JSON holding key, idles so the receiver
		// runs, then takes the activity the app started.
		app().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"key\":\"" + key + "\"}"));
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app()).getNextStartedActivity();
	}

	private static boolean forwarded() {
		// True only if a broadcast with the app's own action carries the message text and the
		// extras unchanged.
		return shadowOf(app()).getBroadcastIntents().stream().anyMatch(
				i -> "com.galbenex.chaobaida.activity.MESSAGE_RECEIVED_ACTION".equals(i.getAction())
						&& "新品上架".equals(i.getStringExtra("message"))
						&& "{\"id\":7}".equals(i.getStringExtra("extras")));
	}

	@Test
	public void startupSavesTheDeviceAndLoadsShareTexts() {
		// Startup loads both the share texts (three in the stub data) and the activity page URL,
		// then posts the device id to save_did.
		waitFor(() -> app().shareInfos != null && app().getActivityUrl() != null);
		assertEquals(3, app().shareInfos.size());
		assertEquals("http://www.shop.example/static/activity.html", app().getActivityUrl());
		waitFor(() -> !backend.records("/mobileapp/stat/save_did").isEmpty());
	}

	@Test
	public void switchingTabsReportsTheStayOfTheTabLeft() {
		// Clicking tab 1 leaves the first tab; its stay is posted as a tab stat named 逛街 whose
		// stayTime is not negative.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		((ViewGroup) ((ViewGroup) home.findViewById(R.id.indicator)).getChildAt(0)).getChildAt(1).performClick();
		waitFor(() -> backend.records("/mobileapp/stat/insert_cbdstat").stream()
				.anyMatch(r -> "tab".equals(r.get("action")) && "逛街".equals(r.get("name"))
						&& Long.parseLong(r.get("stayTime")) >= 0));
	}

	@Test
	public void notificationsOpenTheirScreens() {
		// The keys home, msg, temai and meida map to fixed screens; msg also passes its key on to
		// MessageCenterActivity.
		assertEquals(SplashActivity.class.getName(), openNotification("home").getComponent().getClassName());
		Intent msg = openNotification("msg");
		assertEquals(MessageCenterActivity.class.getName(), msg.getComponent().getClassName());
		assertEquals("msg", msg.getStringExtra("key"));
		assertEquals(HomeActivity.class.getName(), openNotification("temai").getComponent().getClassName());
		assertEquals(HomeActivity.class.getName(), openNotification("meida").getComponent().getClassName());
		// other keys open this app's launcher screen, never another app's
		assertEquals(app().getPackageName(), openNotification("update").getPackage());
	}

	@Test
	public void customMessagesAreForwardedOnlyWhileHomeIsInFront() {
		Intent message = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
				.putExtra(JPushInterface.EXTRA_MESSAGE, "新品上架").putExtra(JPushInterface.EXTRA_EXTRA, "{\"id\":7}");
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		// The same message is sent once with HomeActivity paused and once resumed; only the second
		// is forwarded.
		home.pause();
		app().sendBroadcast(message);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(forwarded());
		home.resume();
		app().sendBroadcast(message);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(forwarded());
	}

	@Test
	public void splashReportsAPushClick() {
		// A plain start logs no push_open; a start whose intent carries the XG clicked extra logs
		// push_open with key xg.
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertFalse(ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(l -> l.msg.contains("push_open")));
		Robolectric.buildActivity(SplashActivity.class, new Intent(app(), SplashActivity.class)
				.putExtra(XGPushManager.CLICKED_EXTRA, 42L)).setup();
		assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(l -> l.msg.contains("push_open {key=xg}")));
	}

	@Test
	public void messageCentreLoadsTheActivityPageAndRecordsTheVisit() throws Exception {
		waitFor(() -> app().getActivityUrl() != null);
		MessageCenterActivity centre = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
		assertEquals("http://www.shop.example/static/activity.html",
				shadowOf((WebView) centre.findViewById(R.id.wv_message)).getLastLoadedUrl());
		// checktime holds today's date in the form java.sql.Date prints it, yyyy-mm-dd, and the
		// centre also broadcasts its own action.
		assertEquals(new java.sql.Date(System.currentTimeMillis()).toString(),
				centre.getSharedPreferences("config", Context.MODE_PRIVATE).getString("checktime", null));
		List<Intent> sent = shadowOf(app()).getBroadcastIntents();
		assertTrue(sent.stream().anyMatch(i -> "com.galbenex.MessageCenterActivity".equals(i.getAction())));

		// without an activity page the default page opens
		Field url = MyApplication.class.getDeclaredField("activityUrl");
		url.setAccessible(true);
		url.set(app(), null);
		centre = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
		assertEquals("http://www.shop.example",
				shadowOf((WebView) centre.findViewById(R.id.wv_message)).getLastLoadedUrl());
	}
}
