/*
 * Turns JSON response strings from the server into app beans, lists and single values. Each method
 * parses one response on its own with org.json, walks a fixed path of keys and copies fields into
 * new beans; no state is shared between methods. Every method catches its own failures: the list
 * parsers other than getShareInfo return whatever they had built so far, getShareInfo and
 * getUpdateInfo return null, and getVersion and getCode return 0. getCategories, getTags,
 * getTopCategories and getTopThemes only read data when code is 200; the rest ignore code.
 */
package com.galbenex.chaobaida.util;

import android.text.TextUtils;

import com.galbenex.chaobaida.bean.Category;
import com.galbenex.chaobaida.bean.Hand;
import com.galbenex.chaobaida.bean.Item;
import com.galbenex.chaobaida.bean.Nail;
import com.galbenex.chaobaida.bean.NailType;
import com.galbenex.chaobaida.bean.ShareInfo;
import com.galbenex.chaobaida.bean.Tag;
import com.galbenex.chaobaida.bean.TopCategory;
import com.galbenex.chaobaida.bean.TopTheme;
import com.galbenex.chaobaida.bean.UpdateInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonTools {


	/**
	 * Expects data to be an array of categories; a code other than 200, or a missing code or data,
	 * gives an empty list. Absent or JSON-null category fields keep their defaults. Each category
	 * must still have a tags array, and each tag needs name, tid, picUrl and appCid. Otherwise the
	 * exception ends parsing and only the categories finished before it are returned.
	 */
	public static List<Category> getCategories(String result) {
		List<Category> categories = new ArrayList<Category>();
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.has("code")) {
				int code = jsonObject.getInt("code");
				if (code == 200 && jsonObject.has("data")) {
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						Category cat = new Category();
						JSONObject json = jsonArray.getJSONObject(i);
						if (json.has("category") && !json.isNull("category")) {
							cat.category = json.getString("category");
						}
						if (json.has("appCid") && !json.isNull("appCid")) {
							cat.appCid = jsonArray.getJSONObject(i)
									.getString("appCid");
						}
						if (json.has("picUrl") && !json.isNull("picUrl")) {
							cat.picUrl = jsonArray.getJSONObject(i)
									.getString("picUrl");
						}
						if (json.has("tid") && !json.isNull("tid")) {
							cat.tid = jsonArray.getJSONObject(i).getInt("tid");
						}
						// A category with a picture gets a synthetic first tag named 全部 that
						// copies its own tid, picUrl and appCid, so it sits before the server's
						// tags; without picUrl the list starts with the server tags.
						if (!TextUtils.isEmpty(cat.picUrl)) {
							Tag itemTag = new Tag();
							itemTag.name = "全部";
							itemTag.tid = cat.tid;
							itemTag.picUrl = cat.picUrl;
							itemTag.appCid = cat.appCid;
							cat.tags.add(itemTag);
						}
						JSONArray tags = json.getJSONArray("tags");
						for (int j = 0; j < tags.length(); j++) {
							Tag itemTag = new Tag();
							itemTag.name = tags.getJSONObject(j).getString(
									"name");
							itemTag.tid = tags.getJSONObject(j).getInt("tid");
							itemTag.picUrl = tags.getJSONObject(j).getString(
									"picUrl");
							itemTag.appCid = tags.getJSONObject(j).getString(
									"appCid");
							cat.tags.add(itemTag);
						}
						categories.add(cat);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return categories;
	}

	/**
	 * Has no partial result. Any missing key or wrong type in data.shareinfo or in any entry turns
	 * the result into null, so callers must check for null, not for an empty list.
	 */
	public static List<ShareInfo> getShareInfo(String result) {
		List<ShareInfo> list = null;
		try {
			JSONObject j = new JSONObject(result);
			JSONArray array = j.getJSONObject("data").getJSONArray("shareinfo");
			list = new ArrayList<ShareInfo>();

			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				ShareInfo share = new ShareInfo();
				share.type = json.getInt("type");
				share.title = json.getString("title");
				share.content = json.getString("content");
				share.url = json.getString("url");
				share.pic = json.getString("pic");
				list.add(share);
			}
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}

	/**
	 * Reads data.nailinfo.nail. Every entry needs name, width, height, type and the locks and imgs
	 * string arrays. The first entry missing one of these stops parsing and keeps the nails
	 * already added; locks fill nail.lock and imgs fill nail.imgs in array order.
	 */
	public static List<Nail> getNailInfo(String result) {
		List<Nail> nails = new ArrayList<Nail>();
		try {
			JSONObject j = new JSONObject(result);
			JSONArray array = j.getJSONObject("data")
					.getJSONObject("nailinfo").getJSONArray("nail");
			for (int i = 0; i < array.length(); i++) {
				Nail nail = new Nail();
				nail.name = array.getJSONObject(i).getString("name");
				nail.width = array.getJSONObject(i).getInt("width");
				nail.height = array.getJSONObject(i).getInt("height");
				nail.type = array.getJSONObject(i).getInt("type");
				JSONArray jArray = array.getJSONObject(i).getJSONArray("locks");
				for (int j2 = 0; j2 < jArray.length(); j2++) {
					nail.lock.add(jArray.getString(j2));
				}
				jArray = array.getJSONObject(i).getJSONArray("imgs");
				for (int j2 = 0; j2 < jArray.length(); j2++) {
					nail.imgs.add(jArray.getString(j2));
				}
				nails.add(nail);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nails;
	}

	/**
	 * Reads the theme array under the same data.nailinfo object that getNailInfo, getHandInfo and
	 * getTemplateInfo use. Each entry needs name, type and img.
	 */
	public static List<NailType> getNailType(String result) {
		List<NailType> nails = new ArrayList<NailType>();
		try {
			JSONObject j = new JSONObject(result);
			JSONArray array = j.getJSONObject("data")
					.getJSONObject("nailinfo").getJSONArray("theme");
			for (int i = 0; i < array.length(); i++) {
				NailType nail = new NailType();
				nail.name = array.getJSONObject(i).getString("name");
				nail.type = array.getJSONObject(i).getInt("type");
				nail.img = array.getJSONObject(i).getString("img");
				nails.add(nail);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nails;
	}

	/**
	 * Uses the hand array under data.nailinfo, which has no type or locks. Width and height go
	 * through getInt, so a value that is not a number ends parsing.
	 */
	public static List<Hand> getHandInfo(String result) {
		List<Hand> hands = new ArrayList<Hand>();
		try {
			JSONObject j = new JSONObject(result);
			JSONArray array = j.getJSONObject("data")
					.getJSONObject("nailinfo").getJSONArray("hand");
			for (int i = 0; i < array.length(); i++) {
				Hand hand = new Hand();
				hand.name = array.getJSONObject(i).getString("name");
				hand.width = array.getJSONObject(i).getInt("width");
				hand.height = array.getJSONObject(i).getInt("height");
				JSONArray jArray = array.getJSONObject(i).getJSONArray("imgs");
				for (int j2 = 0; j2 < jArray.length(); j2++) {
					hand.imgs.add(jArray.getString(j2));
				}
				hands.add(hand);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hands;
	}

	/**
	 * Parses data.nailinfo.template with exactly the field handling of getNailInfo; templates and
	 * nails share the Nail bean and differ only in the source array.
	 */
	public static List<Nail> getTemplateInfo(String result) {
		List<Nail> nails = new ArrayList<Nail>();
		try {
			JSONObject j = new JSONObject(result);
			JSONArray array = j.getJSONObject("data")
					.getJSONObject("nailinfo").getJSONArray("template");
			for (int i = 0; i < array.length(); i++) {
				Nail n = new Nail();

				n.name = array.getJSONObject(i).getString("name");
				n.width = array.getJSONObject(i).getInt("width");
				n.height = array.getJSONObject(i).getInt("height");
				n.type = array.getJSONObject(i).getInt("type");
				JSONArray jArray = array.getJSONObject(i).getJSONArray("locks");
				for (int j2 = 0; j2 < jArray.length(); j2++) {
					n.lock.add(jArray.getString(j2));
				}
				jArray = array.getJSONObject(i).getJSONArray("imgs");
				for (int j2 = 0; j2 < jArray.length(); j2++) {
					n.imgs.add(jArray.getString(j2));
				}
				nails.add(n);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nails;
	}

	/**
	 * Returns the top-level version, or 0 when the body is not JSON or lacks the key, so 0 also
	 * stands for a failed parse.
	 */
	public static int getVersion(String result) {
		int ver = 0;
		try {
			JSONObject j = new JSONObject(result);
			ver = j.getInt("version");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ver;
	}

	/**
	 * Reads hotsearch.word at the top level without a code check; a failure part way through keeps
	 * the words read before it.
	 */
	public static List<String> getHotWord(String result) {
		List<String> words = new ArrayList<String>();
		try {
			JSONObject j = new JSONObject(result);
			JSONArray array = j.getJSONObject("hotsearch")
					.getJSONArray("word");
			for (int i = 0; i < array.length(); i++) {
				words.add(array.getString(i));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return words;
	}

	/**
	 * Returns the top-level code, or 0 if the body is not JSON or has no code.
	 */
	public static int getCode(String result) {
		int code = 0;
		try {
			JSONObject j = new JSONObject(result);
			code = j.getInt("code");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return code;
	}

	/**
	 * All four keys v, url, desc and upgrade are required. Any failure gives null without logging,
	 * so a null result covers both a bad body and a missing field.
	 */
	public static UpdateInfo getUpdateInfo(String result) {

		UpdateInfo info = null;
		try {
			JSONObject json = new JSONObject(result);
			info = new UpdateInfo();
			info.setVersion(json.getString("v"));
			info.setPath(json.getString("url"));
			info.setDescription(json.getString("desc"));
			info.setUpgrade(json.getInt("upgrade"));
		} catch (Exception e) {
			info = null;
		}

		return info;
	}

	/**
	 * Reads the data array without checking code. Entries without a non-null itemId are skipped
	 * and the loop goes on; every other key is optional.
	 */
	public static List<Item> getItemInfo(String result) {
		List<Item> items = new ArrayList<Item>();
		try {

			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.has("data")) {
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json = jsonArray.getJSONObject(i);
					Item item = new Item();
					if (json.has("itemId") && !json.isNull("itemId")) {
						item.itemId = json.getString("itemId");
						if (json.has("iid") && !json.isNull("iid")) {
							item.iid = json.getString("iid");
						}
						if (json.has("itemType") && !json.isNull("itemType")) {
							item.itemType = json.getString("itemType");
						}
						if (json.has("price") && !json.isNull("price")) {
							// The price is kept as text with two decimals in the default locale,
							// e.g. 12.5 becomes 12.50 and 3.456 becomes 3.46.
							double price = json.getDouble("price");
							item.price = String.format("%.2f", price);
						}
						if (json.has("type") && !json.isNull("type")) {
							item.type = json.getInt("type");
						}
						if (json.has("linkType") && !json.isNull("linkType")) {
							item.linkType = json.getInt("linkType");
						}
						if (json.has("width") && !json.isNull("width")) {
							item.width = json.getInt("width");
						}
						if (json.has("height") && !json.isNull("height")) {
							item.height = json.getInt("height");
						}
						if (json.has("img") && !json.isNull("img")) {
							item.img = json.getString("img");
						}
						if (json.has("sName") && !json.isNull("sName")) {
							item.sName = json.getString("sName");
						}

						items.add(item);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return items;
	}

	/**
	 * Like getCategories but without picUrl, tid or the synthetic first tag. The tags key is
	 * optional; when present it replaces category.tags with a new list, and each tag needs appCid,
	 * name and tid.
	 */
	public static List<Category> getTags(String result) {
		List<Category> categories = new ArrayList<Category>();
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.has("code")) {
				if (jsonObject.getInt("code") == 200) {
					if (jsonObject.has("data")) {
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject json = jsonArray.getJSONObject(i);
							Category category = new Category();
							if (json.has("category")
									&& !json.isNull("category")) {
								category.category = json.getString("category");
							}
							if (json.has("appCid") && !json.isNull("appCid")) {
								category.appCid = json.getString("appCid");
							}
							if (json.has("tags") && !json.isNull("tags")) {
								JSONArray array = json.getJSONArray("tags");
								List<Tag> tags = new ArrayList<Tag>();
								for (int j = 0; j < array.length(); j++) {
									Tag tag = new Tag();
									tag.appCid = array.getJSONObject(j)
											.getString("appCid");
									tag.name = array.getJSONObject(j).getString(
											"name");
									tag.tid = array.getJSONObject(j).getInt(
											"tid");
									tags.add(tag);
								}
								category.tags = tags;
							}
							categories.add(category);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return categories;
	}

	/**
	 * Here data is an object holding a category array, not an array as in getCategories; with code
	 * 200 but no such array the call throws and yields an empty list. Every field of an entry is
	 * optional.
	 */
	public static List<TopCategory> getTopCategories(String result) {
		List<TopCategory> categories = new ArrayList<TopCategory>();
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.has("code")) {
				if (jsonObject.getInt("code") == 200) {
					if (jsonObject.has("data")) {
						JSONArray jsonArray = jsonObject.getJSONObject("data")
								.getJSONArray("category");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject json = jsonArray.getJSONObject(i);
							TopCategory category = new TopCategory();
							if (json.has("img") && !json.isNull("img")) {
								category.img = json.getString("img");
							}
							if (json.has("title") && !json.isNull("title")) {
								category.title = json.getString("title");
							}
							if (json.has("titleColor")
									&& !json.isNull("titleColor")) {
								category.titleColor = json
										.getString("titleColor");
							}
							if (json.has("url") && !json.isNull("url")) {
								category.url = json.getString("url");
							}
							categories.add(category);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return categories;
	}

	/**
	 * Mirrors getTopCategories on data.themes without titleColor; an entry with none of its keys
	 * still adds an empty TopTheme.
	 */
	public static List<TopTheme> getTopThemes(String result) {
		List<TopTheme> themes = new ArrayList<TopTheme>();
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.has("code")) {
				if (jsonObject.getInt("code") == 200) {
					if (jsonObject.has("data")) {
						JSONArray jsonArray = jsonObject.getJSONObject("data")
								.getJSONArray("themes");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject json = jsonArray.getJSONObject(i);
							TopTheme theme = new TopTheme();
							if (json.has("img") && !json.isNull("img")) {
								theme.img = json.getString("img");
							}
							if (json.has("title") && !json.isNull("title")) {
								theme.title = json.getString("title");
							}
							if (json.has("url") && !json.isNull("url")) {
								theme.url = json.getString("url");
							}
							themes.add(theme);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return themes;
	}
}
