/*
 * Feedback dialog. The send button checks the network and the text, shows a progress dialog that
 * the user can't cancel, hides the keyboard and starts SendFeedbackInfoThread. That thread posts
 * the app version and the text as JSON and passes the raw response back through handler with what
 * 0. The handler runs on the thread that built the dialog. It dismisses the progress dialog and
 * closes the feedback dialog only when the reply's "code" is "200". mProgressDialog must be
 * assigned before the thread starts, because the handler dismisses it unconditionally.
 */
package com.galbenex.chaobaida.widget;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galbenex.chaobaida.R;
import com.galbenex.chaobaida.net.MyHttpClient;
import com.galbenex.chaobaida.net.NetUtil;
import com.galbenex.chaobaida.util.GetAppVersion;
import com.galbenex.chaobaida.util.UrlUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PopUpView extends Dialog {
	private Handler handler;
	private EditText et_content;
	private ProgressDialog mProgressDialog;

	public PopUpView(final Context context, int theme) {
		super(context, theme);

		// 加载自定义那个弹窗页面
		this.setContentView(R.layout.popup_dialog);

		// 发送意见反馈后，进行异步操作返回信息handler
		this.handler = new Handler() {
			// A null result is shown as a network failure. A reply whose code isn't "200", or that
			// has no "code" or isn't valid JSON, leaves the dialog open with no message.
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					mProgressDialog.dismiss();
					String result = (String) msg.obj;
					if (result != null) {
						try {
							JSONObject json = new JSONObject(result);
							// getString throws JSONException when "code" is absent, which goes to
							// the catch below.
							String code = json.getString("code");
							if ("200".equals(code)) {
								et_content.setText("");
								et_content.setHint("亲，发送成功,谢谢你的建议。");
								Toast.makeText(context, "发送成功,谢谢你的建议", Toast.LENGTH_SHORT).show();
								PopUpView.this.dismiss();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(context, "网络异常，发送失败", Toast.LENGTH_SHORT).show();
					}
					break;
				}
			};
		};

		// 在点击文本框的时候，清空填写意见内容的提示语
		et_content = (EditText) this.findViewById(R.id.et_content);
		et_content.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// Clears the hint on any touch; returning false lets the EditText still handle the
				// event for focus and cursor placement.
				et_content.setHint("");
				return false;
			}
		});
		//发送功能
		Button btn_send = (Button) this.findViewById(R.id.btn_send);
		btn_send.setText("发送");
		btn_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NetUtil.isNetConnected(context)) {
					String content_str = et_content.getText().toString()
							.trim();
					if (TextUtils.isEmpty(content_str)) {
						Toast.makeText(context, "请填写反馈内容", Toast.LENGTH_SHORT)
								.show();
					} else {
						// A new progress dialog is built on each send; setCancelable(false) keeps
						// it up until the handler dismisses it.
						mProgressDialog = new ProgressDialog(
								context);
						mProgressDialog.setTitle("提示");
						mProgressDialog.setMessage("正在发送...");
						mProgressDialog.setIndeterminate(true);
						mProgressDialog.setCancelable(false);
						mProgressDialog.show();
						// The thread reads et_content again itself; the trimmed text checked above
						// is not handed to it.
						new SendFeedbackInfoThread().start();
						// Hides the soft keyboard using the window token of the view that
						// currently has focus.
						InputMethodManager manager = ((InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE));
					IBinder binder = PopUpView.this.getCurrentFocus()
						.getWindowToken();
						manager.hideSoftInputFromWindow(
								binder,
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
				} else {
					Toast.makeText(context, "网络连接异常，请检查网络", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		//关闭按钮
		View btn_close = this.findViewById(R.id.btn_close);
		btn_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PopUpView.this.dismiss();
			}
		});
		TextView title = (TextView) this.findViewById(R.id.title);
		title.setText("意见板");
	}

	/**
	 * Performs one POST off the main thread and hands its result, null included, to handler.
	 */
	public class SendFeedbackInfoThread extends Thread {
		public SendFeedbackInfoThread() {
		}

		public void run() {
			String content_str = et_content.getText().toString().trim();
			// 链接服务器发送反馈
			JSONObject obj = new JSONObject();
			try {
				// If a put fails, the exception is only printed and the request is still sent with
				// whatever fields were added.
				obj.put("version", GetAppVersion.getAppVersion(getContext()));
				obj.put("content", content_str);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String result = MyHttpClient.requestByPost(
					UrlUtil.getUrl("/mobileapp/feedback"), obj.toString());
			// 返回消息
			Message msg = new Message();
			// what 0 matches the only case handled in handleMessage.
			msg.what = 0;
			msg.obj = result;
			handler.sendMessage(msg);
		}
	}
}
