/*
 * Sends a push_open event to Umeng analytics with a single attribute, key, set to the given push
 * key.
 */
package com.galbenex.chaobaida.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class UmengStatic {

	/**
	 * Reports which push message (its key) opened the app.
	 */
	public static void sendXG(Context context, String key) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("key", key);
		MobclickAgent.onEvent(context, "push_open", map);
	}
}
