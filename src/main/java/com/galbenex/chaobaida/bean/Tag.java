/*
 * Holds one tag; it is Serializable with a fixed serialVersionUID so it can travel in an Intent.
 */
package com.galbenex.chaobaida.bean;

import java.io.Serializable;

/**
 * 标签: passed to CategoryActivity in an Intent.
 */
public class Tag implements Serializable {
	private static final long serialVersionUID = 1L;

	public String name;
	public int tid;
	public String picUrl;
	public String appCid;
}
