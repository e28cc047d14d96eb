/*
 * Holds the name, type number and image of a popup entry.
 */
package com.galbenex.chaobaida.bean;

/**
 * An entry of the nail type popup.
 */
public class NailType {
	public String name;
	public int type;
	public String img;
}
