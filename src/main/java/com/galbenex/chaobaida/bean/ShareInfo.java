/*
 * Holds share texts: title, content, link and picture, plus a type.
 */
package com.galbenex.chaobaida.bean;

/**
 * Share texts from the server.
 */
public class ShareInfo {
	public int type;
	public String title, content, url, pic;
}
