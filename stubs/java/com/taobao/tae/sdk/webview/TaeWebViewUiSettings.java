package com.taobao.tae.sdk.webview;

/**
 * Stand-in for the TAE SDK's item page look; the stand-in shows no page.
 */
public class TaeWebViewUiSettings {
}
