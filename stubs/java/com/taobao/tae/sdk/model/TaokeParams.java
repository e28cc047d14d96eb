package com.taobao.tae.sdk.model;

/**
 * Stand-in for the TAE SDK's affiliate parameters.
 */
public class TaokeParams {
	public String pid;
	public String unionId;
}
