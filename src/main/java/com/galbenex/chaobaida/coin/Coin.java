/*
 * Records a stat for each share or sign-in and then credits coins. For a logged-in user, a share
 * is sent to the server on a new thread, and the total the server returns is stored in the User.
 * With nobody logged in, the share instead adds SHARE_COINS to the lackCoins count kept in the
 * config preferences. A sign-in waits for the server's answer on its own thread. getInstance
 * always returns the same object.
 */
package com.galbenex.chaobaida.coin;

import android.content.Context;
import android.content.SharedPreferences;

import com.galbenex.chaobaida.activity.MyApplication;
import com.galbenex.chaobaida.bean.User;
import com.galbenex.chaobaida.net.MyHttpClient;
import com.galbenex.chaobaida.util.MStatic;
import com.galbenex.chaobaida.util.UrlUtil;

import org.json.JSONObject;

/**
 * Coins for sharing and the daily sign-in. Coins earned with nobody logged in are owed in the
 * "config" preferences until MeFragment claims them after a login.
 */
public class Coin {
	public static final int SHARE_COINS = 10;
	/**
	 * Set when the share came from ShareCoinsPopup; the next shareSuccess reports and clears it.
	 */
	public static boolean isPopup = false;
	private static final String LACK_COINS = "lackCoins";
	private static final Coin instance = new Coin();

	public static Coin getInstance(Context context) {
		return instance;
	}

	public void shareSuccess() {
		MyApplication app = (MyApplication) MyApplication.appContext;
		// The share stat's type is 2 for a popup share and 1 for any other share.
		MStatic.coinStat(app, "share", isPopup ? 2 : 1, 0);
		isPopup = false;
		final User user = app.getUser_2();
		if (user == null || user.getUid() == null) {
			// Two shares made while logged out leave lackCoins at 20: first 0 + 10, then 10 + 10.
			prefs().edit().putInt(LACK_COINS, getLackCoins() + SHARE_COINS).commit();
			return;
		}
		new Thread() {
			public void run() {
				String data = MyHttpClient.requestByGet(UrlUtil.getUrl("/mobileapp/getcoins?_id=")
						+ user.getUid() + "&coins=" + SHARE_COINS);
				try {
					// A null or malformed answer throws here and leaves the user's coins as they
					// were.
					user.setCoins(new JSONObject(data).getInt("coins"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Blocks until the server answers the logged-in user's sign-in: its JSON, or null on failure.
	 * The request runs on its own thread, so the main thread may call this.
	 */
	public String signInSuccess() {
		MyApplication app = (MyApplication) MyApplication.appContext;
		MStatic.coinStat(app, "signin", 0, 1);
		final String[] result = new String[1];
		final User user = app.getUser_2();
		Thread thread = new Thread() {
			public void run() {
				result[0] = MyHttpClient.requestByGet(UrlUtil.getUrl("/mobileapp/signin?_id=")
						+ user.getUid());
			}
		};
		thread.start();
		try {
			thread.join();
		} catch (InterruptedException e) {
			return null;
		}
		return result[0];
	}

	public static int getLackCoins() {
		return prefs().getInt(LACK_COINS, 0);
	}

	public static void clearLackCoins() {
		prefs().edit().remove(LACK_COINS).commit();
	}

	private static SharedPreferences prefs() {
		return MyApplication.appContext.getSharedPreferences("config", Context.MODE_PRIVATE);
	}
}
