package com.taobao.tae.sdk.model;

/**
 * Stand-in for the TAE SDK's trade result; the stand-in never pays.
 */
public class TradeResult {
}
