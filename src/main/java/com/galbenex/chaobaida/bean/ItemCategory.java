/*
 * Home page category, with a tag list that starts empty rather than null.
 */
package com.galbenex.chaobaida.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页分类
 *
 */

public class ItemCategory {
	public int appCid;// 分类ID
	public String picUrl;
	public String category;
	public List<ItemTag> tags = new ArrayList<ItemTag>();
}
