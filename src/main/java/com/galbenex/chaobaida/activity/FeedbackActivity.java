/*
 * Shows a feedback form with content, phone and QQ fields, plus a list of feedback prompts loaded
 * from saved preferences and from the server. initViews binds the views, and initData wires the
 * listeners, creates the Handler and calls fillData, so initData must run after initViews. On
 * send, onClick validates the fields, shows a blocking progress dialog and starts
 * SendFeedbackInfoThread. That thread posts the form as JSON and hands the response string to
 * MyHandler in a what=0 Message, and the handler dismisses the dialog and clears the form on code
 * "200". getFeedBack renders the prompt list and keeps the last accepted version in the version
 * field, so an unchanged payload is not redrawn.
 */
package com.galbenex.chaobaida.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.StringRequest;
import com.galbenex.chaobaida.R;
import com.galbenex.chaobaida.net.MyHttpClient;
import com.galbenex.chaobaida.net.NetUtil;
import com.galbenex.chaobaida.util.DensityUtil;
import com.galbenex.chaobaida.util.GetAppVersion;
import com.galbenex.chaobaida.util.LogUtil;
import com.galbenex.chaobaida.util.SystemInfoUtils;
import com.galbenex.chaobaida.util.UrlUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements
		OnFocusChangeListener, OnClickListener {

	private RelativeLayout back, send;
	private EditText content, number, qq_number;
	private TextView call;
	private LinearLayout ll_main, ll_items;
	private Handler handler;
	private ProgressDialog mProgressDialog;
	List<String> feedbacks = new ArrayList<String>();
	/**
	 * Version of the last accepted feedback payload. It starts at 0 and getFeedBack only accepts
	 * versions above 0, so the first positive version always renders.
	 */
	int version = 0;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_feedback_back:
			finish();
			break;
		case R.id.rl_feedback_send:
			// Connectivity is checked before validation, so with no network the user gets the
			// network toast even when the form is empty.
			if (NetUtil.isNetConnected(getApplicationContext())) {
				LogUtil.info(FeedbackActivity.class, "提交反馈");
				String content_str = content.getText().toString().trim();
				String num = number.getText().toString().trim();
				String qq_num = qq_number.getText().toString().trim();

				// Accepts exactly 11 digits starting with 13, 14, 15 or 18. For example
				// 15012345678 matches, while 12012345678 or any 10-digit number fails.
				String regex = "^((13[0-9])|(14[0-9])|(15[0-9])|(18[0-9]))\\d{8}$";

				Pattern pattern = Pattern.compile(regex);
				Matcher matcher = pattern.matcher(num);

				// The checks run in a fixed order and stop at the first failure, so each tap shows
				// at most one toast.
				if (TextUtils.isEmpty(content_str)) {
					Toast.makeText(getApplicationContext(), "请填写反馈内容", Toast.LENGTH_SHORT).show();
					return;
				}else if (TextUtils.isEmpty(num)) {
					Toast.makeText(getApplicationContext(), "请填写手机号码，方便潮小编联系通知你哦", Toast.LENGTH_SHORT).show();
					return;
				} else if (!matcher.matches()) {
					Toast.makeText(getApplicationContext(), "手机号码格式不对喔", Toast.LENGTH_SHORT).show();
					return;
				} else if (TextUtils.isEmpty(qq_num)) {
					Toast.makeText(getApplicationContext(), "请填写QQ，方便小编联系你", Toast.LENGTH_SHORT).show();
					return;
				}

				// The dialog cannot be cancelled and is dismissed only in MyHandler once the send
				// thread reports back, so it stays up for the whole POST.
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setTitle("提示");
				mProgressDialog.setMessage("正在发送...");
				mProgressDialog.setIndeterminate(true);
				mProgressDialog.setCancelable(false);
				mProgressDialog.show();
				// The thread reads the three fields again itself rather than receiving the strings
				// validated here.
				new SendFeedbackInfoThread().start();
				try{
					SystemInfoUtils.closeInput(this, qq_number);
				}catch(Exception e){
					e.printStackTrace();
				}
			} else {
				Toast.makeText(getApplicationContext(), "网络连接异常，请检查网络",
						Toast.LENGTH_SHORT).show();
			}
			break;
		// Tapping the background hides the soft keyboard.
		case R.id.ll_main:
			SystemInfoUtils.closeInput(this, qq_number);
			break;
		case R.id.tv_phone_num:
			LogUtil.info(FeedbackActivity.class, "拨打客服电话");
			Intent intent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:13800000000"));
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_feedback);
		send = (RelativeLayout) findViewById(R.id.rl_feedback_send);
		back = (RelativeLayout) findViewById(R.id.rl_feedback_back);
		content = (EditText) findViewById(R.id.et_content);
		number = (EditText) findViewById(R.id.et_number);
		qq_number = (EditText) findViewById(R.id.et_qq_number);
		call = (TextView) findViewById(R.id.tv_phone_num);
		ll_main = (LinearLayout) findViewById(R.id.ll_main);
		ll_items = (LinearLayout) findViewById(R.id.ll_items);
	}

	@Override
	protected void initData() {
		title = "意见反馈";
		handler = new MyHandler();

		send.setOnClickListener(this);
		back.setOnClickListener(this);
		call.setOnClickListener(this);
		ll_main.setOnClickListener(this);

		content.setOnFocusChangeListener(this);
		number.setOnFocusChangeListener(this);
		qq_number.setOnFocusChangeListener(this);

		call.setText(Html.fromHtml("<u>13800000000</u>"));
		
		fillData();
	}

	private void fillData() {
		// The cached payload renders first so prompts appear before the network answers. The later
		// server response is redrawn only if its version differs.
		String str = sp.getString("feedback", null);
		if(str != null){
			getFeedBack(str);
		}
		StringRequest request = new StringRequest(
				Request.Method.GET, UrlUtil.getUrl("/qz/shb_mobile/get_feedback_info"),
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						getFeedBack(response);
					}

				}, null);
		requestQueue.add(request);
	}

	private void getFeedBack(String result) {
		try {
			JSONObject json = new JSONObject(result);
			int ver = json.getInt("version");
			// Example: the cache holds version 3, so it renders and version becomes 3. A server
			// reply with version 3 is then skipped, while one with version 4 overwrites the cache
			// and redraws. A version of 0 or below is never stored or shown.
			if(ver > 0 && ver != version){
				sp.edit().putString("feedback", result).commit();
				version = ver;
				// Expects data.fb to be an array of strings. Any parse failure lands in the catch
				// and leaves the views already on screen unchanged.
				JSONArray array = json.getJSONObject("data").getJSONArray("fb");
				feedbacks.clear();
				for(int i = 0; i < array.length(); i++){
					String s = ((String) array.get(i));
					if(s != null){
						feedbacks.add(s);
					}
				}
				initFeedBackViews();
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initFeedBackViews(){
		ll_items.setPadding(DensityUtil.dip2px(this, 12), 0, DensityUtil.dip2px(this, 12), 0);
		// Removing all children first makes a redraw replace the list instead of appending to it.
		ll_items.removeAllViews();
		if(feedbacks.size() != 0){
			for(String str : feedbacks){
				ll_items.addView(getTextView(str));
			}
		}
	}
	
	private TextView getTextView(String feedback) {
		TextView tv = new TextView(this);
		tv.setText(feedback);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// A 6 dp top margin separates consecutive prompts. Each prompt fills the row's width and
		// wraps its text in height.
		params.setMargins(0, DensityUtil.dip2px(this, 6), 0, 0);
		tv.setLayoutParams(params);
		
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tv.setTextColor(Color.parseColor("#ed6f7b"));
		return tv;
	}
	
	public class SendFeedbackInfoThread extends Thread {
		@Override
		public void run() {
			String content_str = content.getText().toString().trim();
			String num = number.getText().toString().trim();
			String qq_num = qq_number.getText().toString().trim();

			JSONObject obj = new JSONObject();
			try {
				obj.put("tel", num);
				obj.put("content", content_str);
				obj.put("qq", qq_num);
				// Besides the form fields, the payload carries the app version, device model and
				// OS release string.
				obj.put("version", GetAppVersion.getAppVersion(FeedbackActivity.this));
				obj.put("deviceModel", Build.MODEL);
				obj.put("androidVersion", Build.VERSION.RELEASE);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (obj.toString() != null) {
				LogUtil.info(FeedbackActivity.class, obj.toString() + "iiii");
			}

			// This is a blocking POST on the worker thread. MyHandler treats a null result as a
			// network failure.
			String result = MyHttpClient.requestByPost(
					UrlUtil.getUrl("/mobileapp/feedback"), obj.toString());

			Message msg = new Message();
			msg.what = 0;
			msg.obj = result;
			// what 0 is the only case MyHandler handles.
			handler.sendMessage(msg);
		}
	}

	/**
	 * The handler runs on the looper of the thread that created it in initData, so the dialog and
	 * fields are touched there and not on the send thread.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 0:
				mProgressDialog.dismiss();
				String result = (String) msg.obj;
				if (result != null) {
					try {
						JSONObject json = new JSONObject(result);
						String code = json.getString("code");
						// A non-200 code or an unparsable body only dismisses the dialog. The form
						// contents stay, so the user can send again.
						if("200".equals(code)){
							content.setText("");
							// The success text goes into the hint, so onFocusChange stores and
							// restores it like any other hint.
							content.setHint("亲，发送成功,谢谢你的建议。");
							number.setText("");
							qq_number.setText("");
							Toast.makeText(getApplicationContext(), "发送成功,谢谢你的建议",
									Toast.LENGTH_SHORT).show();
						}	
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(getApplicationContext(), "网络异常，发送失败",
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only the three EditTexts register this listener in initData, so the cast holds.
		EditText field = (EditText) v;
		// hide the hint while the field has focus, keeping it in the tag to restore later
		if (field.getHint() != null) {
			// After focus is gained the hint is the empty string, which is still non-null, so on
			// focus loss the stored tag is what gets put back.
			if (!hasFocus) {
				field.setHint(field.getTag().toString());
			} else {
				String hint = field.getHint().toString();
				field.setTag(hint);
				field.setHint("");
			}
		}
	}
}
