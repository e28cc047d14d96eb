/*
 * Closes the hosting activity when the title bar's left button is pressed; the listener holds only
 * the activity it was given.
 */
package com.galbenex.chaobaida.activity;

import android.app.Activity;
import android.view.View;

import com.galbenex.chaobaida.widget.TitleView;

/**
 * Closes its screen.
 */
public class BackClickListener implements TitleView.OnLeftButtonClickListener {
	private final Activity activity;

	public BackClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
