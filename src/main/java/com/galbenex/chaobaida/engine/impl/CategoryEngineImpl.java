/*
 * Turns a JSON server response into a three-level tree: CategoryDTO groups, each holding Category
 * entries, each holding Tag id and name pairs. One instance, created when the class loads, is
 * reached through getInstance. The class keeps no other state, so each result depends only on the
 * string passed in.
 */
package com.galbenex.chaobaida.engine.impl;

import com.galbenex.chaobaida.bean.Category;
import com.galbenex.chaobaida.bean.CategoryDTO;
import com.galbenex.chaobaida.bean.Tag;
import com.galbenex.chaobaida.engine.CategoryEngine;
import com.galbenex.chaobaida.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryEngineImpl implements CategoryEngine
{

	public static CategoryEngineImpl getInstance()
	{
		return instance;
	}

	/**
	 * The constructor is private, so this field is the only instance and getInstance never returns
	 * null.
	 */
	private static CategoryEngineImpl instance = new CategoryEngineImpl();

	private CategoryEngineImpl()
	{

	}

	@Override
	public List<CategoryDTO> getCategoryInfo(String response)
	{
		// A null response, or one that does not parse, gives null, not an empty or partial list, so
		// callers must handle both.
		List<CategoryDTO> result = null;
		LogUtil.info(CategoryEngineImpl.class, "获取服务器数据");
		if (response != null)
		{
			LogUtil.info(CategoryEngineImpl.class, "获取服务器数据" + response);
			result = new ArrayList<CategoryDTO>();
			try
			{
				JSONObject json = new JSONObject(response);
				json = json.getJSONObject("data");
				JSONArray jsons = json.getJSONArray("tags");
				for (int i = 0; i < jsons.length(); i++)
				{
					CategoryDTO info = new CategoryDTO();
					JSONObject obj = new JSONObject(jsons.getString(i));
					info.setCategory(obj.getString("category"));
					// The key "tags" appears at all three levels with a different meaning each
					// time. For example
					// {"data":{"tags":[{"category":"A","tags":[{"title":"B","tags":[{"tid":"1","name":"x"}]}]}]}}
					// gives one CategoryDTO "A" holding one Category "B" holding one Tag with tid
					// "1" and name "x".
					JSONArray jArray = obj.getJSONArray("tags");
					List<Category> categorys = new ArrayList<Category>();
					for (int j = 0; j < jArray.length(); j++)
					{
						Category category = new Category();
						category.setTitle(jArray.getJSONObject(j).getString("title"));
						JSONArray jArray2 = jArray.getJSONObject(j).getJSONArray("tags");
						List<Tag> tags = new ArrayList<Tag>();
						for (int k = 0; k < jArray2.length(); k++)
						{
							Tag tag = new Tag();
							tag.setTid(jArray2.getJSONObject(k).getString("tid"));
							tag.setName(jArray2.getJSONObject(k).getString("name"));
							tags.add(tag);
						}
						category.setTags(tags);
						categorys.add(category);
					}
					info.setTags(categorys);
					result.add(info);
				}
			} catch (JSONException e)
			{
				// A missing key at any depth ends up here and discards every group already parsed.
				e.printStackTrace();
				result = null;
			}
		}
		return result;
	}

}
