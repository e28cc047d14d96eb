/*
 * Declares the conversion of a server response string into category groups.
 */
package com.galbenex.chaobaida.engine;

import com.galbenex.chaobaida.bean.CategoryDTO;

import java.util.List;

public interface CategoryEngine
{
	List<CategoryDTO> getCategoryInfo(String string);
}
