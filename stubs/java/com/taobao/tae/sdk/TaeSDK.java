package com.taobao.tae.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.taobao.tae.sdk.callback.InitResultCallback;
import com.taobao.tae.sdk.callback.LoginCallback;
import com.taobao.tae.sdk.callback.TradeProcessCallback;
import com.taobao.tae.sdk.constant.ResultCode;
import com.taobao.tae.sdk.model.Session;
import com.taobao.tae.sdk.model.TaokeParams;
import com.taobao.tae.sdk.webview.TaeWebViewUiSettings;
import com.taobao.wireless.security.sdk.SecurityGuardManager;

import java.util.Map;

/**
 * Stand-in for the Taobao TAE sign-in and payment service (not served by any registry). Login
 * succeeds only with an account named by the system property tae.account; the cart and item pages
 * remember what was asked for (lastPage, lastItemId, lastItemType, lastPid) and always answer
 * unpaid. Outcomes reach the callbacks on the main thread.
 */
public class TaeSDK {
	public static String lastPage, lastItemId, lastPid;
	public static int lastItemType;
	private static final Session session = new Session();
	private static final Handler main = new Handler(Looper.getMainLooper());

	public static void asyncInit(final Context context, final InitResultCallback callback) {
		main.post(new Runnable() {
			public void run() {
				callback.onSuccess();
			}
		});
	}

	public static Session getSession() {
		return session;
	}

	/**
	 * No login screen is shown here, unlike TAE.
	 */
	public static void showLogin(Activity activity, final LoginCallback callback) {
		final String account = System.getProperty("tae.account");
		final Context context = activity.getApplicationContext();
		main.post(new Runnable() {
			public void run() {
				if (account == null) {
					callback.onFailure(ResultCode.LOGIN_FAILED.code, ResultCode.LOGIN_FAILED.message);
					return;
				}
				session.login(account);
				SecurityGuardManager.getInstance(context).getDynamicDataStoreComp()
						.putString("internal_session", account);
				callback.onSuccess(session);
			}
		});
	}

	/**
	 * Opens no page here, unlike TAE, which shows the cart screen.
	 */
	public static void showCart(Activity activity, TradeProcessCallback callback) {
		show("cart", null, 0, null, callback);
	}

	public static void showItemDetail(Activity activity, TradeProcessCallback callback,
			TaeWebViewUiSettings settings, String itemId, int type, Map<String, String> exParams) {
		show("item", itemId, type, null, callback);
	}

	public static void showTaokeItemDetail(Activity activity, TradeProcessCallback callback,
			TaeWebViewUiSettings settings, String itemId, int type, Map<String, String> exParams,
			TaokeParams taokeParams) {
		show("taoke", itemId, type, taokeParams.pid, callback);
	}

	private static void show(String page, String itemId, int type, String pid,
			final TradeProcessCallback callback) {
		lastPage = page;
		lastItemId = itemId;
		lastItemType = type;
		lastPid = pid;
		main.post(new Runnable() {
			public void run() {
				callback.onFailure(ResultCode.USER_CANCEL_PAY.code, ResultCode.USER_CANCEL_PAY.message);
			}
		});
	}
}
