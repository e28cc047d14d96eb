/*
 * Prefixes HOST to path with no separator, so path must start with a slash.
 */
package com.galbenex.chaobaida.util;

/**
 * Addresses on the app's own server.
 */
public class UrlUtil {
	static final String HOST = "http://www.shop.example";

	public static String getUrl(String path) {
		return HOST + path;
	}
}
