package com.taobao.wireless.security.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for Taobao's secure store: a preferences file of its own.
 */
public class SecurityGuardManager {
	private final SharedPreferences prefs;

	private SecurityGuardManager(Context context) {
		prefs = context.getSharedPreferences("security_guard", Context.MODE_PRIVATE);
	}

	public static SecurityGuardManager getInstance(Context context) {
		return new SecurityGuardManager(context.getApplicationContext());
	}

	/**
	 * Returns the manager itself, unlike the library's separate store component.
	 */
	public SecurityGuardManager getDynamicDataStoreComp() {
		return this;
	}

	public String getString(String key) {
		return prefs.getString(key, null);
	}

	public void putString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}
}
