package com.tencent.stat;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

/**
 * Stand-in for Tencent MTA statistics: logs each call under the tag "StatService".
 */
public class StatService {
	private static final String TAG = "StatService";

	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context.getClass().getSimpleName());
	}

	/**
	 * Only logged, while MTA would report the event.
	 */
	public static void trackCustomEvent(Context context, String event, String... args) {
		Log.d(TAG, "trackCustomEvent " + event + " " + Arrays.toString(args));
	}
}
