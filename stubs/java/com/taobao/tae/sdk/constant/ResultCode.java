package com.taobao.tae.sdk.constant;

/**
 * Stand-in for the TAE SDK's result codes.
 */
public class ResultCode {
	public static final ResultCode LOGIN_FAILED = new ResultCode(10004, "login failed");
	public static final ResultCode USER_CANCEL_PAY = new ResultCode(10005, "not paid");
	public static final ResultCode QUERY_ORDER_RESULT_EXCEPTION = new ResultCode(10010,
			"order query failed");

	public final int code;
	public final String message;

	private ResultCode(int code, String message) {
		this.code = code;
		this.message = message;
	}
}
