/*
 * Holds a hand picture set: its name, its size and one image per colour.
 */
package com.galbenex.chaobaida.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A hand picture for the nail canvas, one image per colour.
 */
public class Hand {
	public String name;
	public int width, height;
	public List<String> imgs = new ArrayList<String>();
}
