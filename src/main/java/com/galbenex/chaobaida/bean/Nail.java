/*
 * Holds one nail entry: type picks theme, colour or template, and lock names the images kept
 * locked.
 */
package com.galbenex.chaobaida.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A nail theme (type 1), colour (type 2) or template (type 3); lock lists the images that stay
 * locked until a share.
 */
public class Nail {
	public String name;
	public int width, height, type;
	public List<String> lock = new ArrayList<String>();
	public List<String> imgs = new ArrayList<String>();
}
