/*
 * Serializable tag that belongs to an app category, linked to it through appCid.
 */
package com.galbenex.chaobaida.bean;

import java.io.Serializable;

/**
 * 标签
 *
 */

public class ItemTag implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public int tid;//标签ID
	public int appCid;//所属APP分类ID
	public String name;//标签名称
	public String picUrl;//标签图片
}
