package com.tencent.android.tpush;

import android.content.Context;

/**
 * Stand-in for Tencent XG push settings.
 */
public class XGPushConfig {

	/**
	 * Ignored here, unlike XG's debug logging switch.
	 */
	public static void enableDebug(Context context, boolean debug) {
	}
}
