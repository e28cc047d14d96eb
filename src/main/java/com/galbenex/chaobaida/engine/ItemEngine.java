/*
 * Declares two ways of turning a response string into item lists.
 */
package com.galbenex.chaobaida.engine;

import com.galbenex.chaobaida.bean.ItemInfo;

import java.util.List;

public interface ItemEngine
{
	List<ItemInfo> getItemInfo(String string);
	
	List<ItemInfo> getItems(String string);
}
