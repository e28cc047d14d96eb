/*
 * Starts the given activity class from another activity with an explicit Intent and no extras.
 */
package com.galbenex.chaobaida.util;

import android.app.Activity;
import android.content.Intent;

public class ChangeActivity {

	public static void changeActivity(Activity activity, Class<?> cls) {
		activity.startActivity(new Intent(activity, cls));
	}
}
