/*
 * Sends one request per call over HttpURLConnection, with 10-second connect and read timeouts. A
 * non-null body makes the call a POST with the given content type; otherwise it is a GET.
 */
package com.galbenex.chaobaida.net;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Blocking HTTP calls: each returns the response body, or null on any failure.
 */
public class MyHttpClient {
	private static final int TIMEOUT = 10000;

	public static String requestByGet(String url) {
		return request(url, null, null);
	}

	public static String requestByPost(String url, String json) {
		return request(url, json, "application/json; charset=utf-8");
	}

	/**
	 * Posts the pairs as form fields.
	 */
	public static String sendPostRequest(String url, List<NameValuePair> pairs) {
		// URLEncodedUtils joins the pairs as name=value with & between them, each one UTF-8
		// percent-encoded.
		return request(url, URLEncodedUtils.format(pairs, "UTF-8"),
				"application/x-www-form-urlencoded; charset=utf-8");
	}

	private static String request(String url, String body, String type) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", type);
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// Any status other than 200 gives null before the body is read, so a caller cannot
			// tell an error status from a network failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;)
				bytes.write(buffer, 0, n);
			in.close();
			return bytes.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// The connection is released on every path, including the early null return.
			if (conn != null)
				conn.disconnect();
		}
	}
}
