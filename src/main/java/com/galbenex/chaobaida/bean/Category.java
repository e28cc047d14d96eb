/*
 * Holds one clothing category with its tags; tags is never null on a new instance.
 */
package com.galbenex.chaobaida.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜衣分类: its tags start as an empty list, never null.
 */
public class Category {
	public String category;
	public String appCid;
	public String picUrl;
	public int tid;
	public List<Tag> tags = new ArrayList<Tag>();
}
