package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

/**
 * Stand-in for a ShareSDK platform. Sign-in (showUser) completes with the account named by the
 * system properties sharesdk.NAME.userId, .userName, .userIcon and .userGender (NAME being the
 * platform's name) and fails when no user id is set. A share completes unless the system
 * property sharesdk.share.fail is set; each share is logged under the tag "ShareSDK". Outcomes
 * reach the listener on another thread.
 */
public abstract class Platform {
	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;
	public static final int SHARE_WEBPAGE = 4;

	private final PlatformDb db;
	private PlatformActionListener listener;

	protected Platform(Context context) {
		db = new PlatformDb(context, getName());
	}

	public abstract String getName();

	public PlatformDb getDb() {
		return db;
	}

	public boolean isValid() {
		return db.getUserId() != null;
	}

	/**
	 * Does nothing here, while in ShareSDK passing true turns off sign-in through the platform's
	 * own app.
	 */
	public void SSOSetting(boolean disable) {
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * The account argument is ignored here, unlike ShareSDK, where a non-null account asks for
	 * that user's profile.
	 */
	public void showUser(String account) {
		final String prefix = "sharesdk." + getName() + ".";
		final String userId = System.getProperty(prefix + "userId");
		new Thread() {
			public void run() {
				if (userId == null) {
					if (listener != null)
						listener.onError(Platform.this, ACTION_USER_INFOR,
								new IllegalStateException("no account for " + Platform.this.getName()));
					return;
				}
				db.put("userId", userId);
				db.put("userName", System.getProperty(prefix + "userName"));
				db.put("userIcon", System.getProperty(prefix + "userIcon"));
				db.put("userGender", System.getProperty(prefix + "userGender"));
				HashMap<String, Object> res = new HashMap<String, Object>();
				res.put("id", userId);
				res.put("nickname", db.getUserName());
				if (listener != null)
					listener.onComplete(Platform.this, ACTION_USER_INFOR, res);
			}
		}.start();
	}

	public void share(final ShareParams params) {
		Log.d("ShareSDK", "share to " + getName() + ": " + params.title + " " + params.url);
		new Thread() {
			public void run() {
				if (listener == null)
					return;
				if (System.getProperty("sharesdk.share.fail") != null) {
					listener.onError(Platform.this, ACTION_SHARE,
							new IllegalStateException("share failed"));
				} else {
					HashMap<String, Object> res = new HashMap<String, Object>();
					res.put("title", params.title);
					res.put("url", params.url);
					listener.onComplete(Platform.this, ACTION_SHARE, res);
				}
			}
		}.start();
	}

	/**
	 * What a share sends.
	 */
	public static class ShareParams {
		public String title, text, imageUrl, url;
		public int shareType;

		public void setTitle(String title) {
			this.title = title;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}
	}
}
