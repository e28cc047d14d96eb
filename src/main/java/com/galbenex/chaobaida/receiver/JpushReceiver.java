/*
 * Handles broadcasts from the JPush SDK. Registration, notification-arrival and rich-push events
 * are only logged. Custom messages are rebroadcast inside the app while HomeActivity is in the
 * foreground, and a tapped notification opens a screen chosen by the key field of its extras JSON.
 * onReceive dispatches on the intent action to forwardMessageBroadcast or openNotificationTarget,
 * while buildExtrasString only feeds the log. Exceptions raised while handling are caught and
 * discarded.
 */
package com.galbenex.chaobaida.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.galbenex.chaobaida.activity.HomeActivity;
import com.galbenex.chaobaida.activity.MessageCenterActivity;
import com.galbenex.chaobaida.activity.SplashActivity;
import com.galbenex.chaobaida.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class JpushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// getExtras may return null, in which case buildExtrasString throws inside the try, and
		// the intent is dropped silently.
		Bundle bundle = intent.getExtras();
		try {
			LogUtil.info(JpushReceiver.class,"onReceive - " + intent.getAction() + ", extras: "
			+ buildExtrasString(bundle));

			if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
				LogUtil.info(JpushReceiver.class,"接收Registration Id : "	+ bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID));
			} else if (JPushInterface.ACTION_UNREGISTER.equals(intent.getAction())) {
				LogUtil.info(JpushReceiver.class,"接收UnRegistration Id : "+ bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID));
			} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
				LogUtil.info(JpushReceiver.class,"接收到推送下来的自定义消息: "+ bundle.getString(JPushInterface.EXTRA_MESSAGE));
				// 推送消息
				forwardMessageBroadcast(context, bundle);
			} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED
					.equals(intent.getAction())) {
				LogUtil.info(JpushReceiver.class,"接收到推送下来的通知"	);
				LogUtil.info(JpushReceiver.class,"接收到推送下来的通知的ID: "
						+ bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID));

			} else if (JPushInterface.ACTION_NOTIFICATION_OPENED
					.equals(intent.getAction())) {
				LogUtil.info(JpushReceiver.class,"用户点击打开了通知");
				openNotificationTarget(context, bundle);
			} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent
					.getAction())) {
				LogUtil.info(JpushReceiver.class,"用户收到到RICH PUSH CALLBACK: "+ bundle.getString(JPushInterface.EXTRA_EXTRA));

			} else {
				LogUtil.info(JpushReceiver.class,"Unhandled intent - "+ intent.getAction());
			}
		} catch (Exception e) {
		}

	}

	// 拼接所有的 intent extra 数据
	private static String buildExtrasString(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			// The notification id is stored as an int, so it is read with getInt. Every other key
			// is read as a String, and a value of another type reads as null.
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	// 将自定义消息广播出去
	private void forwardMessageBroadcast(Context context, Bundle bundle) {
		// HomeActivity.isForeground is a shared static flag; when it is false, the message is
		// dropped, not queued.
		if (HomeActivity.isForeground) {
			String messge = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			String extrasJson = bundle.getString(JPushInterface.EXTRA_EXTRA);
			Intent msgIntent = new Intent(
					"com.galbenex.chaobaida.activity.MESSAGE_RECEIVED_ACTION");
			msgIntent.putExtra("message", messge);
			// Extras are attached only if they parse as a JSON object with at least one field, so
			// {} or invalid JSON sends the message alone.
			if (!TextUtils.isEmpty(extrasJson)) {
				try {
					JSONObject extrasJsonObject = new JSONObject(extrasJson);
					if (extrasJsonObject.length() > 0) {
						msgIntent
								.putExtra("extras", extrasJson);
					}
				} catch (JSONException e) {
				}
			}
			// The broadcast is implicit, so any receiver registered for this action string gets
			// it.
			context.sendBroadcast(msgIntent);
		}
	}

	private void openNotificationTarget(Context context, Bundle bundle) {

		String extrasJson = bundle.getString(JPushInterface.EXTRA_EXTRA);
		String key = null;
		try {
			// A missing or unparseable extras string throws here, and the tap then opens nothing.
			// optString yields an empty string when key is absent.
			JSONObject json = new JSONObject(extrasJson);
			key = json.optString("key");
		} catch (Exception e) {
			return;
		}
		Intent i = new Intent();
		i.setAction("android.intent.action.MAIN");
		i.addCategory("android.intent.category.LAUNCHER");
		// NEW_TASK is needed because the activity is started from a receiver's Context rather than
		// from an activity.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// Every push extra is copied so the target screen can read it, and then the parsed key is
		// added on top.
		i.putExtras(bundle);
		i.putExtra("key", key);

		// For example, extras {"key":"msg"} start MessageCenterActivity, while temai and meida
		// both open HomeActivity.
		if ("home".equals(key)) {
			i.setClass(context, SplashActivity.class);
		}
		else  if("msg".equals(key)) {
			i.setClass(context, MessageCenterActivity.class);
		}
		else  if("temai".equals(key)) {
			i.setClass(context, HomeActivity.class);
		}
		else  if("meida".equals(key)) {
			i.setClass(context, HomeActivity.class);
		}
		else  if("update".equals(key)) {
		}
		// For a key with no matching branch, no class is set, and the intent resolves by its
		// MAIN/LAUNCHER action and category among this app's screens.
		i.setPackage(context.getPackageName());
		context.startActivity(i);
	}
}
