/*
 * Registers a user who arrived from a third-party platform by posting their details to the sign-up
 * endpoint. getRegInfo builds jsonObject from the User in the intent, and onClick fills pairs from
 * the form, or empties it to skip registration, before calling sendUserInfoWeb. That method adds
 * the platform entries and posts a copy of pairs on a worker thread. The thread reports back
 * through handler with code 0 for failure, 1 for success and 2 for a name that is taken. On
 * success the User is stored in myApp, the uid is saved in sp, and the activity finishes with
 * result 1.
 */
package com.galbenex.chaobaida.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galbenex.chaobaida.R;
import com.galbenex.chaobaida.bean.User;
import com.galbenex.chaobaida.net.MyHttpClient;
import com.galbenex.chaobaida.util.UrlUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Input views bound in initViews; tapping one of the first four gives it focus and opens the
	 * soft keyboard in onClick.
	 */
	private TextView tv_userName,tv_phone,tv_psw,tv_confirePsw,tv_notreg;
	//声明集合，存储注册用户输入信息
	private List<NameValuePair> pairs = new ArrayList<NameValuePair>();
	private TextView tv_load;
	private LinearLayout loading;
	/**
	 * Built by getRegInfo as {"pf": platform, platform: {nick, uid, icon}}; stays empty when the
	 * intent carries no user or no platform.
	 */
	private JSONObject jsonObject;
	/**
	 * Null unless the intent user has a platform, and then also the key of the nested block in
	 * jsonObject.
	 */
	private String platform;
	@Override
	protected void initViews() {
		setContentView(R.layout.activity_register_native);
		tv_userName = (TextView) findViewById(R.id.username);
		tv_phone = (TextView) findViewById(R.id.phone);
		tv_psw = (TextView) findViewById(R.id.password);
		tv_confirePsw = (TextView) findViewById(R.id.confirepsaaword);
		tv_notreg = (TextView) findViewById(R.id.tv_notreg);
		titleBar = (TextView) findViewById(R.id.title_bar);
		tv_load = (TextView) findViewById(R.id.tv_loading);
		loading = (LinearLayout) findViewById(R.id.ll_shopping_loading);
	}

	@Override
	protected void initData() {
		tv_userName.setOnClickListener(this);
		tv_phone.setOnClickListener(this);
		tv_psw.setOnClickListener(this);
		tv_confirePsw.setOnClickListener(this);
		tv_notreg.setOnClickListener(this);
		findViewById(R.id.rl_tb_title_back).setOnClickListener(this);
		findViewById(R.id.layout_register_commit).setOnClickListener(this);
		
		tv_load.setText("正在注册中...");
		
		title = "注册";
		titleBar.setText(title);
		//获取注册的信息
		getRegInfo();
		
	}

	/*注册*/
	private void sendUserInfoWeb(Boolean isReg) {
		// The loading bar is hidden again only by handler cases 0 and 2; on success the activity
		// finishes with it still showing.
		loading.setVisibility(View.VISIBLE);
		try {
			JSONObject obj = new JSONObject();
			// When jsonObject has no entry for platform this throws JSONException, which the catch
			// below prints, and the request still goes out with whatever pairs already holds.
			JSONObject PlatFromValue = jsonObject.getJSONObject(platform);
			String platfrom = jsonObject.getString("pf");
			// Example: with platform "x" and nick "n", obj becomes {"x":{"nick":"n"}} and is sent
			// as a string under "pf", while "pftype" carries just "x".
			obj.put(platfrom, PlatFromValue);
			pairs.add(new BasicNameValuePair("pf", obj.toString()));
			pairs.add(new BasicNameValuePair("app", "cbd"));
			pairs.add(new BasicNameValuePair("pftype", jsonObject.getString("pf")));
			//不注册时用户名、密码等以"null"占位
			if (isReg==false) {
				pairs.add(new BasicNameValuePair("name", "null"));
				pairs.add(new BasicNameValuePair("username", "null"));
				pairs.add(new BasicNameValuePair("password", "null"));
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// The request sends its own copy: a later tap clears and refills pairs.
		final List<NameValuePair> params = new ArrayList<NameValuePair>(pairs);
		new Thread(){
			@Override
			public void run() {
				// The POST runs here, off the UI thread, and an empty or null result is reported
				// to handler as failure 0.
				String result = MyHttpClient.sendPostRequest(UrlUtil.getUrl("/mobileapp/getsignupmessage"), params);
				if(TextUtils.isEmpty(result)){
					handler.sendEmptyMessage(0);
				}else{
					Log.d("david", "post reslut:" + result);
					try {
						JSONObject response = new JSONObject(result);
							if(response.getInt("code") == 0){
							 	// A field missing from data throws JSONException, which the catch
							 	// turns into failure 0, so no partial User is saved.
							 	response = response.getJSONObject("data");
								int money = response.getInt("money");
								String username = response.getString("username");
								String uid = response.getString("_id");
								String pf = response.getString("pf");
								int coins = response.getInt("coins");
								JSONObject object = jsonObject.getJSONObject(platform);
								// optString with a null fallback leaves nick, icon or uid3rd null
								// when getRegInfo did not put that key.
								String nick = object.optString("nick", null);
								String icon = object.optString("icon", null);
								String uid3rd = object.optString("uid", null);
								//保存用户信息
								User user = new User();
								user.setMoney(money);
								user.setUserName(username);
								user.setUid(uid);
								user.setPlatForm(pf);
								user.setCoins(coins);
								user.setNick(nick);
								user.setIcon(icon);
								user.setUid3rd(uid3rd);
								// The user and uid are stored before message 1 is sent, so they
								// are in place when the caller receives result 1.
								myApp.setUser(user);
								//保存用户的uid
								sp.edit().putString("uid",uid).commit();
								//注册成功
								handler.sendEmptyMessage(1);
							}else if (response.getInt("code") == 1) {
								//用戶名或者郵箱已經存在
								handler.sendEmptyMessage(2);
							}else{
								handler.sendEmptyMessage(0);
							}
					} catch (JSONException e) {
						handler.sendEmptyMessage(0);
						e.printStackTrace();
					}
				}
			}
		}.start();

	}
	
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views posted from the worker thread.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				loading.setVisibility(View.GONE);
				Toast.makeText(RegisterActivity.this, "注册失败请稍后重试~", Toast.LENGTH_SHORT).show();
				break;

			case 1:
				// Result 1 tells the starting activity that registration succeeded.
				RegisterActivity.this.setResult(1);
				RegisterActivity.this.finish();
				break;
			case 2:
				loading.setVisibility(View.GONE);
				Toast.makeText(RegisterActivity.this, "用户名或者邮箱已经存在", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	/*从Intent中取出第三方用户信息*/
	private void getRegInfo() {
		try {
			// Each value is added only when present, so a missing user leaves obj and jsonObject
			// empty and platform null.
			User user = (User) getIntent().getSerializableExtra("user");
			//拼装AppInfo
			JSONObject obj = new JSONObject();
			 if (user!=null&&user.getNick()!=null) 
				obj.put("nick", user.getNick());
			 if (user!=null&&user.getUid3rd()!=null) 
		        obj.put("uid", user.getUid3rd());
			 if (user!=null&&user.getIcon()!=null) 
				obj.put("icon", user.getIcon());
			 
			//拼装PlatFormInfo
			jsonObject = new JSONObject();
			 if (user!=null&&user.getPlatForm()!=null) {
				// Example: platform "x" and nick "n" give jsonObject =
				// {"pf":"x","x":{"nick":"n"}}.
				jsonObject.put("pf", user.getPlatForm());
				platform = user.getPlatForm();
				//以平台名字为key
				jsonObject.put(platform, obj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	//在需要输入的EditTExt中添加响应事件
	@Override
	public void onClick(View v) {
		Log.d("Sunny", "onclick");
		// Remains null for commit, skip and back, so only the four input views get focus and a
		// keyboard below.
		TextView field = null;
		switch (v.getId()) {
		case R.id.username:
			field = tv_userName;
			break;
		case R.id.phone:
			field = tv_phone;
			break;
		case R.id.password:
			field = tv_psw;
			break;
		case R.id.confirepsaaword:
			field = tv_confirePsw;
			break;
		case R.id.layout_register_commit:
			// The passwords must match, and this is the only check before sending: empty fields
			// pass when both passwords are empty.
			if (!tv_psw.getText().toString().equals(tv_confirePsw.getText().toString())) {
				Toast.makeText(this, "两次密码不一样", Toast.LENGTH_SHORT).show();
				return;
			}
			// Clearing first stops pairs from an earlier tap from stacking; sendUserInfoWeb
			// appends the platform entries after these three.
			pairs.clear();
			pairs.add(new BasicNameValuePair("name", tv_userName.getText().toString()));
			pairs.add(new BasicNameValuePair("username", tv_phone.getText().toString()));
			pairs.add(new BasicNameValuePair("password", tv_psw.getText().toString()));
			sendUserInfoWeb(true);
			break;
		case R.id.tv_notreg:
			//清空信息
			pairs.clear();
			// With false, sendUserInfoWeb adds the placeholder name, username and password itself.
			sendUserInfoWeb(false);
			break;
		case R.id.rl_tb_title_back:
			finish();
			break;
		}
		if (field!=null) {
			field.requestFocus();
			InputMethodManager inputManager =     
					(InputMethodManager)field.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);    
			// Flag 0 asks for the keyboard with no extra options.
			inputManager.showSoftInput(field, 0);  
		}
	}
	
}
