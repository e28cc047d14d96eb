package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * Stand-in for the ShareSDK social sharing and sign-in service (not served by any registry).
 * Sign-ins and shares run through {@link Platform}; see there for the settings that steer them.
 */
public class ShareSDK {
	static Context context;

	public static void initSDK(Context ctx) {
		context = ctx.getApplicationContext();
	}

	public static Platform getPlatform(String name) {
		if (QZone.NAME.equals(name))
			return new QZone(context);
		if (SinaWeibo.NAME.equals(name))
			return new SinaWeibo(context);
		if (WechatMoments.NAME.equals(name))
			return new WechatMoments(context);
		return null;
	}

	/**
	 * Ignored here, while ShareSDK clears web cookies on authorizing when this is true.
	 */
	public static void removeCookieOnAuthorize(boolean remove) {
	}
}
