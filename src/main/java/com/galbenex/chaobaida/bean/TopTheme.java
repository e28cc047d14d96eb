/*
 * Holds a banner page's image, its title and the address it opens.
 */
package com.galbenex.chaobaida.bean;

/**
 * 逛街 banner page.
 */
public class TopTheme {
	public String img, title, url;
}
