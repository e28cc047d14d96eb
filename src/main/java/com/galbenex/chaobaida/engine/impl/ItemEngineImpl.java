package com.galbenex.chaobaida.engine.impl;

import com.galbenex.chaobaida.bean.ItemInfo;
import com.galbenex.chaobaida.engine.ItemEngine;
import com.galbenex.chaobaida.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemEngineImpl implements ItemEngine
{

	public static ItemEngineImpl getInstance()
	{
		return instance;
	}

	private static ItemEngineImpl instance = new ItemEngineImpl();

	private ItemEngineImpl()
	{

	}

	@Override
	public List<ItemInfo> getItemInfo(String response)
	{
		// A null response, or one that does not parse, gives null, not an empty or partial list.
		List<ItemInfo> result = null;
		LogUtil.info(ItemEngineImpl.class, "获取服务器数据");
		if (response != null)
		{
			LogUtil.info(ItemEngineImpl.class, "获取服务器数据" + response);
			result = new ArrayList<ItemInfo>();
			try
			{
				// Items come from the top-level results array, while cps_app and klg_stat are read
				// from the top level, not per item.
				JSONObject jObject = new JSONObject(response);
				JSONArray jsons = jObject.getJSONArray("results");
				for (int i = 0; i < jsons.length(); i++)
				{
					ItemInfo info = new ItemInfo();
					JSONObject obj = new JSONObject(jsons.getString(i));
					info.id = obj.getString("_id");
					info.title = obj.getString("title");
					info.iid = obj.getString("iid");
					// isNull is true for an absent or JSON-null pic_size, and -1 then marks the
					// size as unknown.
					if (obj.isNull("pic_size"))
					{
						info.width = -1;
						info.height = -1;
					} else
					{
						info.width = obj.getJSONObject("pic_size").getInt("w");
						info.height = obj.getJSONObject("pic_size").getInt("h");
					}
					
					// The galbenex2022 link wins over galbenex. One of them must be present or
					// getString throws and parsing ends.
					if (obj.getJSONObject("cps").isNull("galbenex2022"))
						info.cUrl = obj.getJSONObject("cps").getString("galbenex");
					else
						info.cUrl = obj.getJSONObject("cps").getString("galbenex2022");
					
					// When the top-level cps_app is true and galbenex2022_origin exists, that link
					// overrides the choice above.
					if ((!jObject.isNull("cps_app")) && jObject.getBoolean("cps_app"))
					{
						if (!obj.getJSONObject("cps").isNull("galbenex2022_origin"))
							info.cUrl = obj.getJSONObject("cps").getString("galbenex2022_origin");
					}
					// Every item gets the same top-level value. When it is absent, isStat keeps
					// ItemInfo's default.
					if (!jObject.isNull("klg_stat"))
						info.isStat = jObject.getBoolean("klg_stat");
					info.sName = obj.getString("sName");
					info.iPrice = obj.getString("iPrice");
					// uPic is preferred over pUrl as the picture address.
					if (!obj.isNull("uPic"))
						info.pUrl = obj.getString("uPic");
					else
						info.pUrl = obj.getString("pUrl");
					result.add(info);
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
				result = null;
			}
		}
		return result;
	}

	@Override
	public List<ItemInfo> getItems(String string)
	{
		return null;
	}

}
