/*
 * Receives the results of a social share and turns each one into either a broadcast or a short
 * toast.
 */
package com.galbenex.chaobaida.share;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.galbenex.chaobaida.activity.HomeActivity;

import java.util.HashMap;

/**
 * A completed share is broadcast to HomeActivity, which gives the coins; an error or a cancel is
 * told to the user.
 */
public class OneKeyShareCallback implements PlatformActionListener {
	private final Context context;

	public OneKeyShareCallback(Context context) {
		this.context = context;
	}

	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		// The broadcast carries no extras, so the receiver learns only that a share completed, not
		// on which platform.
		context.sendBroadcast(new Intent(HomeActivity.SHARE_SUCCESS_ACTION));
	}

	public void onError(Platform platform, int action, Throwable t) {
		toast("分享失败，请稍后重试");
	}

	public void onCancel(Platform platform, int action) {
		toast("分享已取消");
	}

	/**
	 * Posting to the main looper lets the toast be shown whichever thread the callback arrives on.
	 */
	private void toast(final String text) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
