/*
 * Reports usage statistics to a stats server without waiting for a reply. saveDid, tabTime,
 * coinStat and itemStat each build form parameters and post them through MyHttpClient on a new
 * thread, so they return at once. searchStat instead sends an asynchronous FinalHttp GET and logs
 * the reply. The endpoint constants are the only state.
 */
package com.galbenex.chaobaida.util;

import android.text.TextUtils;
import android.util.Log;

import com.galbenex.chaobaida.activity.MyApplication;
import com.galbenex.chaobaida.bean.Item;
import com.galbenex.chaobaida.net.MyHttpClient;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MStatic {

	static final String HOST = "http://stats.example";
	static final String SAVE_DID = HOST + "/mobileapp/stat/save_did";
	/**
	 * TAB_TIME and COIN_STAT resolve to the same endpoint. Records differ only by the action
	 * parameter: tab for tabTime, and the caller's action or the item's itemType for the others.
	 */
	static final String TAB_TIME = HOST + "/mobileapp/stat/insert_cbdstat";
	static final String SEARCH_STAT = HOST
			+ "/mobileapp/stat/insert_keyword?keyword=";
	static final String COIN_STAT = HOST + "/mobileapp/stat/insert_cbdstat";

	public static void saveDid(final String did) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("did", did));
				MyHttpClient.sendPostRequest(SAVE_DID, pairs);
			}
		}).start();
	}

	// did 设备id, stayTime 停留时间, tabName tab名
	public static void tabTime(final String did, final String id,
			final String time, final String stayTime, final String tabName) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("action", "tab"));
				pairs.add(new BasicNameValuePair("did", did));
				// id is left out when null or empty; the other values are sent as given.
				if (!TextUtils.isEmpty(id))
					pairs.add(new BasicNameValuePair("id", id));
				pairs.add(new BasicNameValuePair("time", time));
				pairs.add(new BasicNameValuePair("stayTime", stayTime));
				pairs.add(new BasicNameValuePair("name", tabName));
				MyHttpClient.sendPostRequest(TAB_TIME, pairs);
			}
		}).start();
	}

	// keyword 关键字 did 设备
	public static void searchStat(String did, String word, String type) {
		FinalHttp fh = new FinalHttp();
		// If encoding fails the raw word is used. did and type are appended as given, so they must
		// already be safe in a query string.
		String encodedWord = word;
		try {
			encodedWord = URLEncoder.encode(word, "UTF-8");
		} catch (Exception e) {
			// keep the raw word if it cannot be encoded
		}
		String url = SEARCH_STAT + encodedWord + "&did=" + did + "&type=" + type;
		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				Log.v("tracker", t);
			}
		});

	}

	// id 用户id did 设备 type 分享或签到方式 time时间戳 action share 分享
	public static void coinStat(final MyApplication app, final String action,
			final int shareMode, final int checkInMode) {
		new Thread() {
			public void run() {

				// The timestamp is milliseconds since the epoch, taken when the thread runs rather
				// than when coinStat is called.
				String ts = String.valueOf(new Date().getTime());
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				// The user id is added only when a user with a uid exists, so anonymous events
				// carry the device id alone.
				if (app.getUser_2() != null && app.getUser_2().getUid() != null)
					pairs.add(new BasicNameValuePair("id", app.getUser_2()
							.getUid()));
				pairs.add(new BasicNameValuePair("did", app.did));
				int type = 0;
				// action must be non-null. For share the type is shareMode, otherwise checkInMode:
				// coinStat(app, "share", 2, 5) posts type=2, and any other action posts 5.
				if (action.equals("share"))
					type = shareMode;
				else
					type = checkInMode;
				pairs.add(new BasicNameValuePair("type", String.valueOf(type)));
				pairs.add(new BasicNameValuePair("time", ts));
				pairs.add(new BasicNameValuePair("action", action));
				MyHttpClient.sendPostRequest(COIN_STAT, pairs);
				Log.d("tracker", "upLoaded");
			}
		}.start();
	}
	//id 用户id did 设备id name 点击商品的iid  action 点击项 time 时间戳
	public static void itemStat(final MyApplication app,final Item item) {
		new Thread() {
			public void run() {

				String ts = String.valueOf(new Date().getTime());
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				if (app.getUser_2() != null && app.getUser_2().getUid() != null)
					pairs.add(new BasicNameValuePair("id", app.getUser_2()
							.getUid()));
				pairs.add(new BasicNameValuePair("did", app.did));
				pairs.add(new BasicNameValuePair("time", ts));
				// The item's iid goes out as name and its itemType as action, so itemType decides
				// how the record is classed on the shared endpoint.
				pairs.add(new BasicNameValuePair("name", item.iid));
				pairs.add(new BasicNameValuePair("action", item.itemType));
				MyHttpClient.sendPostRequest(COIN_STAT, pairs);
				Log.d("tracker", "upLoaded");
			}
		}.start();
	}
}
