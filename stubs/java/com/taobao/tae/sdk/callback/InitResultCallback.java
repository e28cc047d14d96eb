package com.taobao.tae.sdk.callback;

/**
 * Stand-in for the TAE SDK's init callback.
 */
public interface InitResultCallback {
	void onSuccess();

	void onFailure(int code, String msg);
}
