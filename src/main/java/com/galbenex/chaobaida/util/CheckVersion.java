/*
 * Fetches the version JSON on a new thread and parses it with JsonTools. It then switches to the
 * main thread to store the result in MyApplication and, when needed, show UpdatePopup.
 */
package com.galbenex.chaobaida.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galbenex.chaobaida.R;
import com.galbenex.chaobaida.activity.MyApplication;
import com.galbenex.chaobaida.bean.UpdateInfo;
import com.galbenex.chaobaida.net.MyHttpClient;
import com.galbenex.chaobaida.widget.UpdatePopup;

public class CheckVersion {

	/**
	 * Asks the server for the newest version in the background, keeps it in MyApplication and
	 * shows the update popup when the installed version differs.
	 */
	public static void checkVersion(final Context context) {
		final MyApplication app = (MyApplication) context.getApplicationContext();
		new Thread() {
			public void run() {
				final UpdateInfo info = JsonTools.getUpdateInfo(MyHttpClient
						.requestByGet(UrlUtil.getUrl("/mobileapp/version")));
				// A failed request or an unparsable answer returns quietly, leaving the stored
				// update info untouched.
				if (info == null)
					return;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						app.setUpdateInfo(info);
						// context must be an Activity here; the finishing check keeps a popup from
						// opening over a screen that is already closing.
						if (!app.isNewVersion() && !((Activity) context).isFinishing())
							showUpdatePopup(context, info);
					}
				});
			}
		}.start();
	}

	public static void showUpdatePopup(Context context, UpdateInfo info) {
		// upgrade 2 makes the popup a forced update.
		UpdatePopup popup = new UpdatePopup(context, R.style.MyDialog, info,
				info.getUpgrade() == 2);
		popup.setMessage(info.getDescription());
		popup.show();
	}
}
