/*
 * Shows the page at the intent's "url" in a WebView, with the intent's "title" in the title bar.
 * The loading bar is hidden once progress reaches 100. Link taps are loaded in the same WebView.
 * The "activity" JavaScript bridge is attached only while the URL starts with the app's base URL
 * from UrlUtil. The bridge's openPage passes an item id and type to showTaokeItemDetail, which
 * opens the item through TaeSDK and shows a toast on payment success or on a failed order query.
 */
package com.galbenex.chaobaida.activity;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galbenex.chaobaida.R;
import com.galbenex.chaobaida.util.UrlUtil;
import com.taobao.tae.sdk.TaeSDK;
import com.taobao.tae.sdk.callback.TradeProcessCallback;
import com.taobao.tae.sdk.constant.ResultCode;
import com.taobao.tae.sdk.model.TaokeParams;
import com.taobao.tae.sdk.model.TradeResult;
import com.taobao.tae.sdk.webview.TaeWebViewUiSettings;

public class WebActivity extends BaseActivity implements View.OnClickListener{

	private WebView wv_content;
	private Button btn_share;
	private LinearLayout ll_pk_loading;
	
	@Override
	protected void initViews() {
		setContentView(R.layout.activity_childbrowser);
		wv_content = (WebView) findViewById(R.id.wv_content);
		ll_pk_loading = (LinearLayout) findViewById(R.id.ll_shopping_loading);
		titleBar = (TextView) findViewById(R.id.title_bar);
		btn_share = (Button) findViewById(R.id.btn_share);
		//隐藏分享按钮
		btn_share.setVisibility(View.GONE);
		btn_share.setOnClickListener(this);
		findViewById(R.id.rl_tb_title_back).setOnClickListener(this);
		
		TextView tv = (TextView) ll_pk_loading.findViewById(R.id.tv_loading);
		tv.setText("正在加载...");
	}

	@Override
	protected void initData() {
		title = this.getIntent().getStringExtra("title");
		titleBar.setText(title);
		//设置WebView
        wv_content.getSettings().setJavaScriptEnabled(true);
        wv_content.getSettings().setBuiltInZoomControls(false);
        wv_content.getSettings().setDomStorageEnabled(true);
       
		//加载url
		wv_content.loadUrl(this.getIntent().getStringExtra("url"));
		//设置默认的WebViewChrome
		wv_content.setWebChromeClient(new WebChromeClient(){

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				// Defers to the default alert handling.
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar is hidden once and never shown again, so later navigations in this
				// WebView load without it.
				if (newProgress == 100 && ll_pk_loading!= null) {
	            	ll_pk_loading.setVisibility(View.GONE);
	            }
				super.onProgressChanged(view, newProgress);
			}
			
		});
		//设置默认的WebViewClient
		wv_content.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.v("david", url);
				// The bridge goes with the app's own pages only: it is taken off before any other
				// page loads here.
				if (isOwnPage(url))
					view.addJavascriptInterface(new ActivityJavaScriptInterface(), "activity");
				else
					view.removeJavascriptInterface("activity");
				// Loading the URL here and returning true keeps every navigation inside this
				// WebView rather than handing it to another app.
				view.loadUrl(url);
				return true;
			}

		});
		
		//增加java接口
		if (isOwnPage(this.getIntent().getStringExtra("url")))
			wv_content.addJavascriptInterface(new ActivityJavaScriptInterface(), "activity");
		
	}

	private static boolean isOwnPage(String url) {
		// Plain prefix match against getUrl("/"); a null url is treated as not the app's page.
		return url != null && url.startsWith(UrlUtil.getUrl("/"));
	}
	
	final class ActivityJavaScriptInterface {

        ActivityJavaScriptInterface() {
        }

        /**
         * 函数名要与html中的一致
         * @param itemId
         * @param type
         */
        @JavascriptInterface
        public void openPage(final String itemId,final String type) {
        	Log.v("david", "1111111111111-----" + type);
        	
        	// type must be a decimal integer string; any other value makes Integer.parseInt throw
        	// NumberFormatException, which this method does not catch.
        	showTaokeItemDetail(WebActivity.this, itemId, Integer.parseInt(type));
        	
        }
    }
	
	
	public void showTaokeItemDetail(Activity activity,String itemId,int type) {
		TaeWebViewUiSettings taeWebViewUiSettings = new TaeWebViewUiSettings();
		// The pid and unionId set below are passed to the SDK with the item id and type.
		TaokeParams taokeParams = new TaokeParams();
		//配置受淘客自己账户的参数,具体参数命义请参考 TaokeParams 的申明
		taokeParams.pid = "YOUR_TAOKE_PID";
		taokeParams.unionId = "null";
		TaeSDK.showTaokeItemDetail(activity, new TradeProcessCallback() {
			@Override
			public void onPaySuccess(TradeResult tradeResult) {
				//支付成功
				Toast.makeText(WebActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
			}
			// Only QUERY_ORDER_RESULT_EXCEPTION shows a toast; other failure codes are not
			// reported to the user.
			@Override
			public void onFailure(int code, String msg) {
				// code 错误码
				if (code == ResultCode.QUERY_ORDER_RESULT_EXCEPTION.code) {
				   //查询订单失败具体原因查看 msg 字段
				   Toast.makeText(WebActivity.this, "确认交易订单失败", Toast.LENGTH_SHORT).show();
				}
			}
		}, taeWebViewUiSettings, itemId, type, null, taokeParams);
	}
	

	@Override
	public void onClick(View v) {
		// The back view is the only click handled here.
		switch (v.getId()) {
		case R.id.rl_tb_title_back:
			finish();
			break;
		}
	}
}
