package com.taobao.tae.sdk.model;

/**
 * Stand-in for the TAE SDK's login session.
 */
public class Session {
	private String account;

	public boolean isLogin() {
		return account != null;
	}

	public void login(String account) {
		this.account = account;
	}
}
