/*
 * Item record passed between screens as a serializable intent extra. cUrl is the item page, and
 * isStat decides whether that page is opened through a tracked redirect.
 */
package com.galbenex.chaobaida.bean;

import java.io.Serializable;

/**
 * 单品信息
 *
 */

public class ItemInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public String id;
	public String title;
	public String pUrl;
	public String cUrl;
	public String sName;
	public float zhe;
	public String iPrice;
	public boolean isHot = false;
	public boolean isStat = false;
	public int width;
	public int height;
	
	public int type;
	public String iid;//宝贝ID

}
