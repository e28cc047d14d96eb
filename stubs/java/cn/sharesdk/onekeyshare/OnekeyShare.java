package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * Stand-in for ShareSDK's one-key share sheet: show() shares the set texts to WeChat Moments
 * through Platform.share, and the outcome reaches the callback.
 */
public class OnekeyShare {
	private final Platform.ShareParams params = new Platform.ShareParams();
	private PlatformActionListener callback;

	public void setTitle(String title) {
		params.setTitle(title);
	}

	/**
	 * Ignored here, though ShareSDK uses it as the title's link.
	 */
	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
		params.setText(text);
	}

	public void setImageUrl(String imageUrl) {
		params.setImageUrl(imageUrl);
	}

	public void setUrl(String url) {
		params.setUrl(url);
	}

	public void setSilent(boolean silent) {
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	/**
	 * No platform picker is shown here, unlike ShareSDK.
	 */
	public void show(Context context) {
		ShareSDK.initSDK(context);
		Platform platform = ShareSDK.getPlatform(WechatMoments.NAME);
		params.setShareType(Platform.SHARE_WEBPAGE);
		platform.setPlatformActionListener(callback);
		platform.share(params);
	}
}
