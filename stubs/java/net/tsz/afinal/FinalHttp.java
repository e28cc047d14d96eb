/*
 * Offers only GET, unlike afinal, which also posts.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * Stand-in for afinal's FinalHttp: a GET on a background thread whose outcome reaches the
 * callback on the main thread.
 */
public class FinalHttp {
	private static final Handler main = new Handler(Looper.getMainLooper());

	public void get(String url, AjaxCallBack<String> callBack) {
		get(url, null, callBack);
	}

	public void get(final String url, final AjaxParams params, final AjaxCallBack<String> callBack) {
		new Thread() {
			public void run() {
				String full = params == null ? url : url + (url.contains("?") ? "&" : "?") + params;
				int code = 0;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(full).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					code = conn.getResponseCode();
					if (code != HttpURLConnection.HTTP_OK)
						throw new java.io.IOException("HTTP " + code);
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					for (int n; (n = in.read(buffer)) != -1;)
						bytes.write(buffer, 0, n);
					in.close();
					final String body = bytes.toString("UTF-8");
					main.post(new Runnable() {
						public void run() {
							callBack.onSuccess(body);
						}
					});
				} catch (final Exception e) {
					final int errorNo = code;
					main.post(new Runnable() {
						public void run() {
							callBack.onFailure(e, errorNo, e.getMessage());
						}
					});
				}
			}
		}.start();
	}
}
