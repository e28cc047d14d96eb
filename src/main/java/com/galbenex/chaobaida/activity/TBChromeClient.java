/*
 * Drives TBActivity's progressDialog field from page progress, creating the dialog on first use
 * and reusing it on later loads.
 */
package com.galbenex.chaobaida.activity;

import android.app.ProgressDialog;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows TBActivity's progress dialog while a page loads.
 */
public class TBChromeClient extends WebChromeClient {
	private final TBActivity activity;

	public TBChromeClient(TBActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// Any value under 100 shows the dialog if it is hidden, and 100 dismisses it; before any
		// dialog exists, 100 does nothing.
		if (newProgress < 100) {
			if (activity.progressDialog == null) {
				activity.progressDialog = new ProgressDialog(activity);
				activity.progressDialog.setMessage("正在加载...");
			}
			if (!activity.progressDialog.isShowing())
				activity.progressDialog.show();
		} else if (activity.progressDialog != null) {
			activity.progressDialog.dismiss();
		}
		super.onProgressChanged(view, newProgress);
	}
}
