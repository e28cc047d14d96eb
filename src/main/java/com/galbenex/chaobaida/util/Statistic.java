/*
 * Holds names of tracked user events as string constants, each equal to its field name in lower
 * case.
 */
package com.galbenex.chaobaida.util;

public interface Statistic {

	String UPDATE = "update";
	String SHARE_CLICK = "share_click";
	
	String TAG_CLICK = "tag_click";
	
	String TAB_CLICK = "tab_click";
	
	String CATEGORY_CLICK = "category_click";
	
	String NAIL_CLICK = "nail_click";
	
//	首页
	String HOME_CLICK = "home_click";
	
	String ME_CLICK = "me_click";
	
}
