/*
 * Creates the Volley queue lazily on the first getInstance call, from the application context
 * rather than from any activity.
 */
package com.galbenex.chaobaida.util;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.galbenex.chaobaida.activity.MyApplication;

/**
 * One request queue for the whole process.
 */
public class VolleySingleton {
	private static VolleySingleton instance;
	private final RequestQueue requestQueue;

	private VolleySingleton() {
		requestQueue = Volley.newRequestQueue(MyApplication.appContext);
	}

	/**
	 * synchronized keeps two threads from each building a queue on the first call.
	 */
	public static synchronized VolleySingleton getInstance() {
		if (instance == null)
			instance = new VolleySingleton();
		return instance;
	}

	public RequestQueue getRequestQueue() {
		return requestQueue;
	}
}
