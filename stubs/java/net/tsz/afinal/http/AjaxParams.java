package net.tsz.afinal.http;

import java.net.URLEncoder;

/**
 * Stand-in for afinal's request parameters: a URL-encoded query string.
 */
public class AjaxParams {
	private final StringBuilder query = new StringBuilder();

	/**
	 * Only string values here, while afinal also takes files.
	 */
	public void put(String key, String value) {
		try {
			if (query.length() > 0)
				query.append('&');
			query.append(URLEncoder.encode(key, "UTF-8")).append('=')
					.append(URLEncoder.encode(value, "UTF-8"));
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		return query.toString();
	}
}
