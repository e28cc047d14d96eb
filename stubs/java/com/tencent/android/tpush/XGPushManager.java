package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Tencent XG push: logs the calls. An activity counts as opened from a push
 * notification when its intent carries the extra CLICKED_EXTRA (the notification's message id).
 */
public class XGPushManager {
	public static final String CLICKED_EXTRA = "xg_push_msg_id";
	private static final String TAG = "XGPushManager";

	/**
	 * Registers nothing here, while XG registers the device for pushes.
	 */
	public static void registerPush(Context context) {
		Log.d(TAG, "registerPush");
	}

	public static XGPushClickedResult onActivityStarted(Activity activity) {
		long msgId = activity.getIntent().getLongExtra(CLICKED_EXTRA, -1);
		return msgId == -1 ? null : new XGPushClickedResult(msgId);
	}

	public static void onActivityStoped(Activity activity) {
		Log.d(TAG, "onActivityStoped " + activity.getClass().getSimpleName());
	}
}
