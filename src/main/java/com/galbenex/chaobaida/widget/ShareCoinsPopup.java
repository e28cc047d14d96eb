/*
 * Dialog offering a share to WeChat Moments. Its button sets a static flag, starts the share and
 * closes the dialog. The share uses the first entry of the application's shareInfos, or a fixed
 * title, text, link and image when that list is null, empty or starts with null. getIsShare reads
 * the flag and resets it, so each press is reported to one caller.
 */
package com.galbenex.chaobaida.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.galbenex.chaobaida.R;
import com.galbenex.chaobaida.activity.HomeActivity;
import com.galbenex.chaobaida.activity.MyApplication;
import com.galbenex.chaobaida.share.OneKeyShareCallback;

/**
 * 免费币的弹窗
 */
public class ShareCoinsPopup extends Dialog{
	private HomeActivity homeActivity;
	private MyApplication myApp;
	/**
	 * Static, so the flag outlives this dialog and is shared by every instance.
	 */
	private static Boolean isShare = false;

	public ShareCoinsPopup(Context context, int theme) {
		super(context, theme);
		// The cast means this dialog can only be built from a HomeActivity; any other context
		// throws ClassCastException.
		homeActivity = (HomeActivity) context;
		this.setContentView(R.layout.coinspopup);
		
		myApp = (MyApplication) context.getApplicationContext();
		
		findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Set before sharing, so it records the button press, not whether the share
				// succeeded.
				isShare = true;
				shareWechatMoments();
				dismiss();
			}
		});
	}

	/**
	 * 分享到微信朋友圈
	 */
	public void shareWechatMoments() {
		Toast.makeText(homeActivity, "请稍后，正在分享中...", Toast.LENGTH_LONG).show();
		
		ShareSDK.initSDK(homeActivity);  //初始化
		Platform plat = ShareSDK.getPlatform(WechatMoments.NAME);  //初始化要分享的平台
		
		Platform.ShareParams sp = new Platform.ShareParams();
		//如果分享列表为空则使用默认
		if(myApp.shareInfos == null || myApp.shareInfos.isEmpty() || myApp.shareInfos.get(0) == null) {
			sp.setTitle("我抢先参加了免费换美衣活动，你行你上！");  //分享标题
			sp.setText("潮百搭，千万MM都在玩的变美神器，下载有机会送美衣哦~");  //分享内容
			sp.setUrl("http://www.app.example/qz/statics/jump?url=http%3A%2F%2Fwww.app.example%2Fstatic%2Fcoins%2Fgetcoins.html&channel=app1230");  //分享url
			sp.setImageUrl("http://img.app.example/imgextra/share.jpg");  //图片地址
		}else{
			sp.setTitle(myApp.shareInfos.get(0).title);  //分享标题
			sp.setText(myApp.shareInfos.get(0).content);  //分享内容
			sp.setImageUrl(myApp.shareInfos.get(0).pic);  //图片地址
			sp.setUrl(myApp.shareInfos.get(0).url);  //分享url
		}
		// SHARE_WEBPAGE makes the share carry the url set above along with title, text and image.
		sp.setShareType(Platform.SHARE_WEBPAGE);  //标记为网页类型（即可带链接）
		// Share results go to OneKeyShareCallback, built with the home activity.
		plat.setPlatformActionListener(new OneKeyShareCallback(homeActivity)); //设置分享监听
		plat.share(sp);   //分享
	}
	
	/**
	 * 判断是否点击了分享出去
	 * @return
	 */
	public static Boolean getIsShare() {
		// Read-and-clear: after one press, the first call returns true and later calls return
		// false until the button is pressed again.
		Boolean value = isShare;
		isShare = false;  //读取后重置为false
		
		return value;
	}
}
