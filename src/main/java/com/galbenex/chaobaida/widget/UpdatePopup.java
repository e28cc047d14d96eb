/*
 * Update prompt that can't be cancelled. "Update now" starts UpdateService with the apk name and
 * the download path from UpdateInfo, shows a toast, logs a click event and closes. The other
 * button only closes the dialog. Each construction logs a page-view event, plus a once-only view
 * event guarded by the "uv" flag in the "config" preferences. setMessage must be called afterwards
 * to fill in the change notes.
 */
package com.galbenex.chaobaida.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.galbenex.chaobaida.R;
import com.galbenex.chaobaida.bean.UpdateInfo;
import com.galbenex.chaobaida.service.UpdateService;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class UpdatePopup extends Dialog {
	TextView tv_whatBug;

	public UpdatePopup(final Context context, int theme, final UpdateInfo updateInfo, boolean forceUpdate) {
		super(context, theme);
		this.setCancelable(false);

		this.setContentView(R.layout.update_popup);

		Button btn_nextTime = (Button) this.findViewById(R.id.btn_nexttime);
		tv_whatBug = (TextView) this.findViewById(R.id.tv_whatbug);
		// forceUpdate changes only the two labels; the button below still just dismisses the
		// dialog.
		if (forceUpdate) {
			btn_nextTime.setText("退出应用");
			TextView tv_title = (TextView) this.findViewById(R.id.tv_title);
			tv_title.setText("【紧急】");
		}
		
		btn_nextTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UpdatePopup.this.dismiss();
			}
		});

		findViewById(R.id.btn_updatenow).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UpdateService.class);
				intent.putExtra("name", "chaobaida.apk");
				intent.putExtra("url", updateInfo.getPath());
				context.startService(intent);
				Toast.makeText(context, "正在后台下载新版本~", Toast.LENGTH_SHORT).show();
				
				sendUpdateEvent("下载点击", updateInfo.getUpgrade());
				
				UpdatePopup.this.dismiss();
			}
		});
		
		// Logged on every construction, even if the dialog is never shown.
		sendUpdateEvent("升级框PV", updateInfo.getUpgrade());
		final SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		// Nothing here resets "uv", so the UV event is sent at most once while these preferences
		// are kept.
		boolean isUvSent = sp.getBoolean("uv", false);
		if( !isUvSent ){
			sendUpdateEvent("升级框UV", updateInfo.getUpgrade());
			sp.edit().putBoolean("uv", true).commit();
		}
	}

	public void setMessage(String info) {
		// info is parsed as HTML, so tags in it render as formatting rather than literal text.
		tv_whatBug.setText(Html.fromHtml(info));
	}
	/**
	 * 发送统计信息
	 * @param str
	 * @param update
	 */
	private void sendUpdateEvent(String str, int update){
		HashMap<String, String> hashMap = new HashMap<String, String>();
		// The key is "方案" plus the upgrade number; for example, upgrade 2 and "下载点击" give the
		// entry "方案2" → "下载点击", sent under the event id "update".
		hashMap.put("方案"+update, str);
		MobclickAgent.onEvent(getContext(), "update", hashMap);
	}
}
