package com.taobao.tae.sdk.callback;

import com.taobao.tae.sdk.model.TradeResult;

/**
 * Stand-in for the TAE SDK's trade callback.
 */
public interface TradeProcessCallback {
	void onPaySuccess(TradeResult tradeResult);

	void onFailure(int code, String msg);
}
