/*
 * Logs at info level under the class's simple name; a null msg is logged as "null".
 */
package com.galbenex.chaobaida.util;

import android.util.Log;

public class LogUtil {

	public static void info(Class<?> clazz, String msg) {
		Log.i(clazz.getSimpleName(), String.valueOf(msg));
	}
}
