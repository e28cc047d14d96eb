package com.taobao.tae.sdk.callback;

import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the TAE SDK's activity-result hook: the stand-in opens no screens of its own, so it
 * only logs what it is handed.
 */
public class CallbackContext {

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("TaeSDK", "onActivityResult " + requestCode + " " + resultCode);
	}
}
