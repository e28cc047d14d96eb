/*
 * Shows a splash screen, then after two seconds opens HomeActivity with a fade and closes itself.
 * It reports its start and stop to XGPushManager and records an "xg" event through UmengStatic
 * when it was opened by a push click. Back is swallowed, so the delay cannot be cut short.
 * showCheckNetDialog offers the system network settings, or continuing after 300 ms.
 */
package com.galbenex.chaobaida.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.Toast;

import com.galbenex.chaobaida.R;
import com.galbenex.chaobaida.util.ChangeActivity;
import com.galbenex.chaobaida.util.UmengStatic;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;

import java.util.Calendar;

public class SplashActivity extends Activity {

	ImageView iv_splash;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		iv_splash = (ImageView) findViewById(R.id.iv_splash);
		
		Calendar calendar = Calendar.getInstance();
		// Calendar months are zero-based, so January is 0; month and day are only logged.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		
		Log.v("david", month + "====" + day);
		// Delay in milliseconds before HomeActivity opens.
		openApp(2000);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A non-null result means the activity was opened from a push notification click.
		XGPushClickedResult click = XGPushManager.onActivityStarted(this);
		Log.d("TPush", "onResumeXGPushClickedResult:" + click);
		if (click!=null) {
			UmengStatic.sendXG(this, "xg");
			Log.v("david", "xg-------");
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with onActivityStarted in onResume.
		XGPushManager.onActivityStoped(this);
	}

	protected void showCheckNetDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
		// Not cancelable, so the user must choose one of the two buttons.
		builder.setCancelable(false);
		builder.setTitle("糟糕没有网络可用");
		builder.setMessage("请检查网络是否已经打开，然后再继续访问！");
		builder.setPositiveButton("设置网络", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//直接打开系统的网络设置界面~
				Intent mIntent = new Intent();
				mIntent.setAction("android.settings.WIRELESS_SETTINGS");
				// Opens the system wireless settings screen with request code 0.
				startActivityForResult(mIntent, 0);
			}
		});
		
		builder.setNegativeButton("忽略网络", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A shorter delay than the normal launch, since the user has already waited at the
				// dialog.
				openApp(300);
				Toast.makeText(SplashActivity.this, "请检查网络连接，否则会影响你使用潮百搭喔", Toast.LENGTH_LONG).show();
			}
		});
		builder.show();
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//拦截返回按钮
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes Back, so the splash cannot be dismissed before openApp's
			// delay ends.
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/*延时后进入应用程序*/
	public void openApp(long time) {
		// Each call posts its own delayed switch, so calling openApp twice would start
		// HomeActivity twice.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				//跳转到主页，并关闭当前Activity
				ChangeActivity.changeActivity(SplashActivity.this, HomeActivity.class);
				SplashActivity.this
				.overridePendingTransition(R.anim.activity_fade_in,R.anim.activity_fade_out);
				SplashActivity.this.finish();
			}
		}, time);
	}
}
