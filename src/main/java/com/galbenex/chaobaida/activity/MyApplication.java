/*
 * Holds app-wide state shared by the activities: the logged-in User, update info, share texts and
 * the activity settings read from the server. At startup onCreate initialises the push,
 * statistics, sharing and TaeSDK libraries and reads the device id. Only when online does it fetch
 * share info and activity settings, and reload the user on a background thread when a server id is
 * saved under the "uid" preference. Each fetched value lands in a field that stays null or zero
 * until its request finishes. The image loader is configured last, still inside onCreate, before
 * any activity starts.
 */
package com.galbenex.chaobaida.activity;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import cn.sharesdk.framework.ShareSDK;

import com.galbenex.chaobaida.bean.ShareInfo;
import com.galbenex.chaobaida.bean.UpdateInfo;
import com.galbenex.chaobaida.bean.User;
import com.galbenex.chaobaida.net.MyHttpClient;
import com.galbenex.chaobaida.net.NetUtil;
import com.galbenex.chaobaida.util.JsonTools;
import com.galbenex.chaobaida.util.LogUtil;
import com.galbenex.chaobaida.util.MStatic;
import com.galbenex.chaobaida.util.UrlUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.taobao.tae.sdk.TaeSDK;
import com.taobao.tae.sdk.callback.InitResultCallback;
import com.taobao.wireless.security.sdk.SecurityGuardManager;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.stat.StatService;

import java.net.URLEncoder;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends Application {

	/**
	 * Current user, set by login through setUser or by InitUserInfoThread, and cleared by logout.
	 * Null means no user is loaded.
	 */
	private User user;
	private UpdateInfo updateInfo;
	/**
	 * Returned by isNewVersion when no update info is known or the installed version name can't be
	 * read.
	 */
	private boolean newVersion = true;
	private WebView web;
	private boolean flag;
	private String name;
	private long userId;
	public static Context appContext;
	/**
	 * ANDROID_ID and the URL-encoded device model, both filled in init. They stay empty if init
	 * throws first.
	 */
	public String did = "";
	public String mobType = "";
	public boolean isLogin = false;
	/**
	 * Filled by getShareInfo's callback and null until then; PKActivity reads its third entry.
	 */
	public List<ShareInfo> shareInfos;
	/**
	 * Written by GetActivityInfoThread from the "url" and "new" keys; they are null and 0 until it
	 * succeeds.
	 */
	private String activityUrl;
	private int activityCode;
	/**
	 * The "config" preferences, whose "uid" entry holds the server id of the last logged-in user.
	 */
	private SharedPreferences sp;

	@Override
	public void onCreate() {
		super.onCreate();
		// init runs first so that did has already been read when MStatic.saveDid receives it
		// below.
		init();
		sp = getSharedPreferences("config", MODE_PRIVATE);
		String uid = sp.getString("uid", null);
		Log.v("rowan", "------oncreate-------");
		// Share info, the activity page and the saved user are loaded only when the network is up
		// at startup, and are not retried here.
		if (NetUtil.isNetConnected(this)) {
			getShareInfo();
			MStatic.saveDid(did);
			new GetActivityInfoThread().start();
			// The user is set later from a background thread, so getUser_2 can return null until it
			// finishes or if it fails.
			if (user == null && uid != null)
				new InitUserInfoThread(uid).start();
		}
		// Image loading uses 10 threads at priority 4 and an LRU memory cache of 8 * 1024 * 1024 =
		// 8,388,608 bytes. It keeps up to 10000 disk files named by the MD5 of their URL and runs
		// tasks first in, first out.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).threadPoolSize(10).threadPriority(4)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheFileCount(10000)
				.memoryCache(new LruMemoryCache(8 * 1024 * 1024))
				.memoryCacheSize(8 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.FIFO).build();
		// ImageLoader must be initialised before any display call, or it throws.
		ImageLoader.getInstance().init(config);
	}

	/**
	 * All steps share one try, so an exception stops the rest. For example, if push registration
	 * throws, did and mobType keep their empty values and TaeSDK is never started. URLEncoder
	 * makes the model usable in a URL; a model "AB 12" becomes "AB+12".
	 */
	private void init() {
		appContext = getApplicationContext();
		try {
			ShareSDK.initSDK(this.getApplicationContext());
			StatService.trackCustomEvent(this, "onCreate", "");
			XGPushManager.registerPush(getApplicationContext());
			XGPushConfig.enableDebug(this, false);
			did = Settings.Secure.getString(this.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			mobType = URLEncoder.encode(Build.MODEL, "utf-8");
			Log.v("rowan", "-------------" + mobType);
			initTaeSDK();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts TaeSDK asynchronously. The callbacks only log whether an internal session value is
	 * present and change no state.
	 */
	public void initTaeSDK() {
		TaeSDK.asyncInit(this, new InitResultCallback() {
			@Override
			public void onSuccess() {
				String internalSessionJson = SecurityGuardManager
						.getInstance(getApplicationContext())
						.getDynamicDataStoreComp().getString("internal_session");
				Log.v("rowan", "获取SID：" + (internalSessionJson != null ? "ok" : "null"));
			}

			@Override
			public void onFailure(int code, String msg) {
				Log.v("rowan", "fail:：" + msg);
			}
		});
	}

	/**
	 * Asynchronous GET that handles only success. On failure shareInfos keeps its previous value,
	 * which is null at startup.
	 */
	public void getShareInfo() {
		FinalHttp fh = new FinalHttp();
		fh.get(UrlUtil.getUrl("/qz/shb_mobile/get_share_info"),
				new AjaxCallBack<String>() {
					public void onSuccess(String result) {
						shareInfos = JsonTools.getShareInfo(result);
						Log.v("rowan", "get shareInfo success!");
					};
				});
	}

	/**
	 * Null before login, after logout, while InitUserInfoThread is still running, or after it
	 * failed.
	 */
	public User getUser_2() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public String getActivityUrl() {
		return activityUrl;
	}

	public int getActivityCode() {
		return activityCode;
	}

	public UpdateInfo getUpdateInfo() {
		return updateInfo;
	}

	public void setUpdateInfo(UpdateInfo updateInfo) {
		this.updateInfo = updateInfo;
	}

	/**
	 * With update info, returns whether its version string equals the installed versionName: "2.0"
	 * against "2.0" gives true, "2.1" against "2.0" gives false. Without update info, or when
	 * getAppVersion returns an empty name, the stored newVersion flag is returned.
	 */
	public boolean isNewVersion() {
		if (updateInfo != null) {
			String ver = getAppVersion(this);
			if (!TextUtils.isEmpty(ver))
				return updateInfo.getVersion().equals(ver);
		}
		return newVersion;
	}

	public void setNewVersion(boolean newVersion) {
		this.newVersion = newVersion;
	}

	public WebView getWeb() {
		return web;
	}

	public void setWeb(WebView web) {
		this.web = web;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getAppUserId() {
		return userId;
	}

	public void setAppUserId(long userId) {
		this.userId = userId;
	}

	/**
	 * Clears both the in-memory user and the saved uid, so the next start does not reload the
	 * user. commit writes synchronously.
	 */
	public void logout() {
		user = null;
		SharedPreferences.Editor editor = sp.edit();
		editor.remove("uid");
		editor.commit();
	}

	/**
	 * Returns the installed versionName, or "" if the package lookup fails.
	 */
	private String getAppVersion(Context context) {
		PackageManager pm = context.getPackageManager();
		PackageInfo packinfo;
		try {
			packinfo = pm.getPackageInfo(context.getPackageName(), 0);
			return packinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Loads a user by server id from getUserInfo and stores it with setUser. The reply must have
	 * the shape {"data":{"_id","money","coins","username","data":{"nick","icon"}}}. Each key is
	 * read with get*, so any missing key throws JSONException and the user stays unset; the
	 * numbered log markers show how far parsing got. A null result skips parsing, and the platform
	 * and third-party id are never set on this User.
	 */
	private class InitUserInfoThread extends Thread {
		private String uid;

		public InitUserInfoThread(String uid) {
			this.uid = uid;
		}

		public void run() {
			String result = MyHttpClient.requestByGet(UrlUtil
					.getUrl("/mobileapp/getUserInfo?_id=" + uid));
			if (result != null) {
				LogUtil.info(SplashActivity.class, "dd0");
				try {
					JSONObject obj = new JSONObject(result);
					User user = new User();
					obj = obj.getJSONObject("data");
					LogUtil.info(SplashActivity.class, "dd1");
					String uid = obj.getString("_id");
					LogUtil.info(SplashActivity.class, "dd2");
					user.setUid(uid);
					int mon = obj.getInt("money");
					LogUtil.info(SplashActivity.class, "dd3");
					user.setMoney(mon);
					int coin = obj.getInt("coins");
					LogUtil.info(SplashActivity.class, "dd4");
					user.setCoins(coin);
					String username = obj.getString("username");
					LogUtil.info(SplashActivity.class, "dd5");
					user.setUserName(username);
					obj = obj.getJSONObject("data");
					LogUtil.info(SplashActivity.class, "dd6");
					String nick = obj.getString("nick");
					LogUtil.info(SplashActivity.class, "dd7");
					user.setNick(nick);
					String icon = obj.getString("icon");
					LogUtil.info(SplashActivity.class, "dd8");
					user.setIcon(icon);
					setUser(user);
					LogUtil.info(SplashActivity.class, "dd9");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reads the activity settings reply {"new": int, "url": string}. activityCode is assigned
	 * before url is read, so a reply without "url" leaves a new code next to the old, possibly
	 * null, url.
	 */
	public class GetActivityInfoThread extends Thread {
		public void run() {
			String result = MyHttpClient.requestByGet(UrlUtil
					.getUrl("/mobileapp/activitysetting"));
			Log.v("rowan", "-------------");
			if (result != null)
				try {
					JSONObject json = new JSONObject(result);
					activityCode = json.getInt("new");
					activityUrl = json.getString("url");
				} catch (JSONException e) {
					e.printStackTrace();
				}
		}
	}
}
