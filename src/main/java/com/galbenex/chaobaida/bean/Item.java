/*
 * Serializable data holder for one listed item; linkType defaults to 1.
 */
package com.galbenex.chaobaida.bean;

import java.io.Serializable;

public class Item implements Serializable {
	public String iid, img, sName, price, itemId,itemType;
	public int width, height, type, linkType = 1;
}
