package com.taobao.tae.sdk.callback;

import com.taobao.tae.sdk.model.Session;

/**
 * Stand-in for the TAE SDK's login callback.
 */
public interface LoginCallback {
	void onSuccess(Session session);

	void onFailure(int code, String msg);
}
