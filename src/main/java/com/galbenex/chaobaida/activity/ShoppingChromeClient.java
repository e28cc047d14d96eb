/*
 * Watches a WebView's load progress and hides the activity's ll_shopping_loading view when the
 * progress reaches 100.
 */
package com.galbenex.chaobaida.activity;

import android.app.Activity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.galbenex.chaobaida.R;

/**
 * Hides the screen's loading view once the page is fully loaded.
 */
public class ShoppingChromeClient extends WebChromeClient {
	private final Activity activity;

	public ShoppingChromeClient(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// Progress below 100 leaves the view as it is, and nothing here shows it again on a later
		// load.
		if (newProgress == 100)
			activity.findViewById(R.id.ll_shopping_loading).setVisibility(View.GONE);
		super.onProgressChanged(view, newProgress);
	}
}
