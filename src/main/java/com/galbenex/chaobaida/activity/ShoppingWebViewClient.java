/*
 * Loads every link the page follows in the same WebView; returning true tells the WebView the load
 * was handled here.
 */
package com.galbenex.chaobaida.activity;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps every link inside the WebView.
 */
public class ShoppingWebViewClient extends WebViewClient {

	public ShoppingWebViewClient(Activity activity) {
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
