/*
 * Holds a category button's image, title, title colour and list address.
 */
package com.galbenex.chaobaida.bean;

/**
 * 逛街 category button; url lists its items.
 */
public class TopCategory {
	public String img, title, titleColor, url;
}
