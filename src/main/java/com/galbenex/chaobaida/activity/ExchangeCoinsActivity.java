/*
 * Screen for exchanging coins, with one button that shares a webpage to WeChat Moments through
 * ShareSDK. Each share first logs an analytics event, then uses the first entry of
 * myApp.shareInfos as its content when present, or built-in default texts and links otherwise.
 */
package com.galbenex.chaobaida.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.galbenex.chaobaida.R;

public class ExchangeCoinsActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_share;
	
	@Override
	protected void initViews() {
		setContentView(R.layout.activity_exchangecoins);
		titleBar = (TextView) findViewById(R.id.title_bar);
		btn_share = (Button) findViewById(R.id.btn_share);
		btn_share.setVisibility(View.VISIBLE);
		
		btn_share.setOnClickListener(this);
		findViewById(R.id.rl_tb_title_back).setOnClickListener(this);
	}
	
	@Override
	protected void initData() {
		title = "兑换美衣";
		titleBar.setText(title);
	}
	
	public void shareWechatMoments() {
		Toast.makeText(this, "请稍后，正在分享中...", Toast.LENGTH_LONG).show();
		
		sendStatistics("share_click", "share", "兑换美衣-分享");
		
		// The SDK is initialised before getPlatform, on every share.
		ShareSDK.initSDK(this);
		Platform plat = ShareSDK.getPlatform(WechatMoments.NAME);
		// This local sp hides the inherited preferences field within this method.
		Platform.ShareParams sp = new Platform.ShareParams();
		// Only the first share entry is ever used.
		if (myApp.shareInfos != null && myApp.shareInfos.get(0)!= null) {
			sp.setTitle(myApp.shareInfos.get(0).title);
			sp.setText(myApp.shareInfos.get(0).content);
			sp.setImageUrl(myApp.shareInfos.get(0).pic);
			sp.setUrl(myApp.shareInfos.get(0).url);
		} else {
			sp.setTitle("我抢先参加了免费换美衣活动，你行你上！");
			sp.setText("潮百搭，千万MM都在玩的变美神器，下载有机会送美衣哦~");
			sp.setUrl("http://www.stylesite.example/qz/statics/jump?url=http%3A%2F%2Fwww.stylesite.example%2Fstatic%2Fapp%2Fgetcoins.html&channel=app1230");
			sp.setImageUrl("http://img03.taobaocdn.com/imgextra/i3/1803785567/TB2UYUUbpXXXXc4XXXXXXXXXXXX_!!1803785567.jpg");
		}
		// Webpage type, so the URL is the link target and the title, text and image form its
		// preview.
		sp.setShareType(Platform.SHARE_WEBPAGE);
		plat.share(sp);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_share:
			shareWechatMoments();
			break;
		case R.id.rl_tb_title_back:
			finish();
			break;

		default:
			break;
		}
	}
}
