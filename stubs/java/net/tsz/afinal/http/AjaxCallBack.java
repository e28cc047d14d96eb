package net.tsz.afinal.http;

/**
 * Stand-in for afinal's request callback; both run on the main thread.
 */
public abstract class AjaxCallBack<T> {

	/**
	 * There is no onStart or onLoading here.
	 */
	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
