package com.tencent.android.tpush;

/**
 * Stand-in for Tencent XG push's record of a clicked notification.
 */
public class XGPushClickedResult {
	private final long msgId;

	XGPushClickedResult(long msgId) {
		this.msgId = msgId;
	}

	@Override
	public String toString() {
		return "XGPushClickedResult [msgId=" + msgId + "]";
	}
}
