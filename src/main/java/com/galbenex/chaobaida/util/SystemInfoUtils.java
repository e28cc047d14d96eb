/*
 * Small helpers for cache files and for hiding the soft keyboard.
 */
package com.galbenex.chaobaida.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;

public class SystemInfoUtils {

	/**
	 * A file in the app's cache folder, on external storage when there is one.
	 */
	public static File getDiskCacheDir(Context context, String fileName) {
		File dir = context.getExternalCacheDir();
		// getExternalCacheDir returns null when external storage is unavailable, so the internal
		// cache folder takes its place.
		if (dir == null)
			dir = context.getCacheDir();
		return new File(dir, fileName);
	}

	public static void closeInput(Activity activity, View view) {
		InputMethodManager manager = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The token comes from the view's window, so the view must be attached for the keyboard to
		// be hidden.
		manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
