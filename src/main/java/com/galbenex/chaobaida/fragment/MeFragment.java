/*
 * Drives the "me" profile screen: the user's name, avatar, coin and money counts, a login/logout
 * button, a daily sign-in for coins, entry rows with "new" badges, and Taobao login and cart
 * through TaeSDK. Server calls run on plain threads and post their results to MyHandler, which
 * updates views on the main thread according to msg.what: 2 for a user-info refresh, 3 for a
 * sign-in reply, MSG_SHARE_SUCCESS for a coin credit. The views bound in initViews and the handler
 * and image options built in initData are shared state that setTitle, onResume and
 * onActivityResult rely on.
 */
package com.galbenex.chaobaida.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.galbenex.chaobaida.R;
import com.galbenex.chaobaida.activity.ExchangeCoinsActivity;
import com.galbenex.chaobaida.activity.FAQActivity;
import com.galbenex.chaobaida.activity.FeedbackActivity;
import com.galbenex.chaobaida.activity.MainActivity;
import com.galbenex.chaobaida.activity.PKActivity;
import com.galbenex.chaobaida.bean.User;
import com.galbenex.chaobaida.coin.Coin;
import com.galbenex.chaobaida.net.MyHttpClient;
import com.galbenex.chaobaida.net.NetUtil;
import com.galbenex.chaobaida.util.ChangeActivity;
import com.galbenex.chaobaida.util.CheckVersion;
import com.galbenex.chaobaida.util.GetAppVersion;
import com.galbenex.chaobaida.util.LogUtil;
import com.galbenex.chaobaida.util.UrlUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.taobao.tae.sdk.TaeSDK;
import com.taobao.tae.sdk.callback.LoginCallback;
import com.taobao.tae.sdk.callback.TradeProcessCallback;
import com.taobao.tae.sdk.constant.ResultCode;
import com.taobao.tae.sdk.model.Session;
import com.taobao.tae.sdk.model.TradeResult;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MeFragment extends BaseFragment implements OnClickListener{
	private TextView name;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * One listener instance serves every avatar load in this fragment; it fades an image in only
	 * the first time its URI is shown.
	 */
	protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private ImageView new_version;
	private TextView coins;
	private TextView money;
	private ImageView topic;
	/**
	 * Built in initData; every displayImage call in this class passes it.
	 */
	DisplayImageOptions options;
	/**
	 * Created in initData. The threads started in setTitle and onActivityResult post to it, so it
	 * must exist before either runs.
	 */
	private Handler handler;
	/**
	 * Code for a finished coin credit. The literals 2 and 3 used elsewhere mark a user-info reply
	 * and a sign-in reply.
	 */
	private static final int MSG_SHARE_SUCCESS = 1002;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_me, container, false);
	}
	@Override
	protected void setTitle() {
		// The same button toggles between logout and login, depending on whether myApp currently
		// holds a user.
		btn_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			    sendStatistics("me_click", "登录");
				ShareSDK.initSDK(mActivity);
				// Logout path: clears the app user, resets the labels and avatar to their defaults
				// and removes the stored QZone and Sina Weibo accounts, so the next login has to
				// authorize again.
				if(myApp.getUser_2()!=null){
					myApp.logout();
					coins.setText("0");
					money.setText("0");
					topic.setImageResource(R.drawable.meinv);
					name.setText("Hi~美妞");
					Platform qzone = new QZone(mActivity);
					qzone.getDb().removeAccount();
					Platform sina = new SinaWeibo(mActivity);
					sina.getDb().removeAccount();
					ShareSDK.removeCookieOnAuthorize(true);	
					btn_share.setText("登录");
	                return;
				}
				// Login needs the network; without it only a toast is shown.
				if(!NetUtil.isNetConnected(mActivity)){
					Toast.makeText(mActivity, "亲,网络不可用,请检查网络", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(mActivity,MainActivity.class);
				// Request code 1 is picked up in onActivityResult to refresh the labels after
				// login.
				startActivityForResult(intent, 1);
				mActivity.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
			}
		});
		// Shows the cached user at once; if a uid is known, a fresh copy is fetched from the
		// server.
		if(myApp.getUser_2()!=null){
		    if(myApp.getUser_2().getNick()!=null)
				name.setText(myApp.getUser_2().getNick());
			if(myApp.getUser_2().getUid()!=null){
				btn_share.setText("退出");
				new Thread(){
					public void run() {
						// The fetch runs off the main thread. A null result ends the thread
						// quietly and the cached values stay on screen.
						String result = MyHttpClient.requestByGet(UrlUtil.getUrl("/mobileapp/getUserInfo?_id="+myApp.getUser_2().getUid()));
						if (null==result)
							return;
						Message msg = Message.obtain();
						msg.what = 2;
						msg.obj = result;
						handler.sendMessage(msg);
					};
				}.start();
			}
			imageLoader.displayImage(myApp.getUser_2().getIcon(), topic, options, animateFirstListener);
		}
	}

	@Override
	protected void initViews() {
		name = (TextView)mParent.findViewById(R.id.tv_name);
		tv_version=(TextView)mParent.findViewById(R.id.tv_version);
		new_version=(ImageView)mParent.findViewById(R.id.iv_version_new);
		topic = (ImageView)mParent.findViewById(R.id.iv_topic);
		tv_coins_new=(TextView)mParent.findViewById(R.id.tv_coins_new);
		tv_cart_new=(TextView)mParent.findViewById(R.id.tv_cart_new);
		tv_pk_new=(TextView)mParent.findViewById(R.id.tv_pk_new);
		tv_tb_login=(TextView)mParent.findViewById(R.id.tv_tb_login);
		coins = (TextView)mParent.findViewById(R.id.tv_coins_count);
		money = (TextView)mParent.findViewById(R.id.tv_hongbao_count);
	}

	@Override
	protected void initData() {
		title = "我的";
		// The same placeholder is used while loading, for an empty URI and on failure. Images are
		// cached in memory and on disk, decoded as RGB_565 to save memory, and drawn with a corner
		// radius of 360.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.meinv)
		.showImageForEmptyUri(R.drawable.meinv)
		.showImageOnFail(R.drawable.meinv)
		.resetViewBeforeLoading(false)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new RoundedBitmapDisplayer(360))
		.build();
		handler = new MyHandler();
		tv_version.setText(GetAppVersion.getAppVersion(mActivity));
		changeExchangeNews();
		mParent.findViewById(R.id.rl_check_version).setOnClickListener(this);
		mParent.findViewById(R.id.rl_feedback).setOnClickListener(this);
		mParent.findViewById(R.id.bt_qiandao).setOnClickListener(this);
		mParent.findViewById(R.id.ll_tb_login).setOnClickListener(this);
		mParent.findViewById(R.id.ll_tb_cart).setOnClickListener(this);
		mParent.findViewById(R.id.ll_pk).setOnClickListener(this);
		mParent.findViewById(R.id.ll_faq).setOnClickListener(this);
		mParent.findViewById(R.id.ll_mycoins).setOnClickListener(this);
	}

	@Override
	public void fillData() {
		// The new-version marker is visible only while myApp reports that the installed build is
		// not the newest.
		if(myApp.isNewVersion())
			new_version.setVisibility(View.INVISIBLE);
		else
			new_version.setVisibility(View.VISIBLE);
	}

    /**
     * Each preference flag is set to true in onClick when its row is opened, which hides that
     * row's badge. On first launch all three flags read false and all three badges show; after
     * tapping the FAQ row, "meFAQ" becomes true and tv_coins_new is hidden.
     */
    private void changeExchangeNews() {
    	if(sp.getBoolean("meFAQ", false))
    		tv_coins_new.setVisibility(View.GONE);
    	else
    		tv_coins_new.setVisibility(View.VISIBLE);
    	if(sp.getBoolean("mePK", false))
    		tv_pk_new.setVisibility(View.GONE);
    	else
    		tv_pk_new.setVisibility(View.VISIBLE);
    	if(sp.getBoolean("meCart", false))
    		tv_cart_new.setVisibility(View.GONE);
    	else
    		tv_cart_new.setVisibility(View.VISIBLE);
	}
    @Override
	public void onResume() {
    	Log.d("Alex", "me onresume");
    	// Re-reads the cached user on every resume, so changes made in other screens show up here.
    	if(myApp.getUser_2()!=null){
    		if(myApp.getUser_2().getNick()!=null)
    			name.setText(myApp.getUser_2().getNick());
    		coins.setText(""+myApp.getUser_2().getCoins());
    		money.setText(""+myApp.getUser_2().getMoney());
    		imageLoader.displayImage(myApp.getUser_2().getIcon(), topic, options, animateFirstListener);
    		}
        // Only switches the Taobao label to the logged-in text; nothing here switches it back.
        if (TaeSDK.getSession().isLogin()) {
        	tv_tb_login.setText("成功登录淘宝");
        }
		super.onResume();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.info(MeFragment.class, "requestCode = "+requestCode);
		Log.d("Alex", "onActivityResult");
		// Code 1 comes from the login button and code 2 from the sign-in button when no user was
		// logged in.
		if(requestCode==1||requestCode==2){
			Log.d("Alex", "onActivityResult code=1");
			if(myApp.getUser_2()!=null){
				if(myApp.getUser_2().getNick()!=null){
					LogUtil.info(MeFragment.class, "resultCode 1 = "+requestCode);
		    		name.setText(myApp.getUser_2().getNick());}
				// Pending coins held by Coin are credited to the server whenever the count is
				// non-zero.
				final int addCoins =Coin.getLackCoins();
				Log.d("Alex", String.valueOf(addCoins));
				if(addCoins!=0){
				new Thread(){
					@Override
					public void run() {
						try {
							// If the first request returns null it is tried once more. On success
							// the server's coin total replaces the local count, and the pending
							// coins are cleared only after the reply parses, so a failed credit
							// leaves them pending.
							String data=MyHttpClient.requestByGet(UrlUtil.getUrl("/mobileapp/getcoins?_id=")+myApp.getUser_2().getUid()+"&coins="+addCoins);
							if(data == null){
								Log.d("Alex", "sharecoinsfail");
								data=MyHttpClient.requestByGet(UrlUtil.getUrl("/mobileapp/getcoins?_id=")+myApp.getUser_2().getUid()+"&coins="+addCoins);
							}
							if(data!=null){
								Log.d("Alex", "share:"+data);
								JSONObject obj=new JSONObject(data);
								myApp.getUser_2().setCoins(obj.getInt("coins"));
								Message msg = handler.obtainMessage();
								Coin.clearLackCoins();
								msg.what = MSG_SHARE_SUCCESS;
								handler.sendMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}.start();
				}
				
	    		// Labels are filled from the cached user straight away. The credited total arrives
	    		// later through MSG_SHARE_SUCCESS.
	    		money.setText(""+myApp.getUser_2().getMoney());
	    		coins.setText(""+myApp.getUser_2().getCoins());
	    		imageLoader.displayImage(myApp.getUser_2().getIcon(), topic, options, animateFirstListener);
	    		btn_share.setText("退出");
	    		// The user reached login through the sign-in button, so sign-in runs right after
	    		// login. Its result goes to case 3 of the handler.
	    		if(requestCode==2){
	    			Message msg = Message.obtain();
	    			msg.what = 3;
	    			msg.obj = Coin.getInstance(mActivity).signInSuccess();
	    			handler.sendMessage(msg);
	    		}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Refreshes the coin count whenever the fragment is shown or hidden.
		if(myApp.getUser_2()!=null)
			coins.setText(String.valueOf(myApp.getUser_2().getCoins()));
	}
	/**
	 * Created on the main thread in initData, so handleMessage runs there and may touch views
	 * directly.
	 */
	private class MyHandler extends Handler{
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHARE_SUCCESS:
				coins.setText(""+myApp.getUser_2().getCoins());
				Toast.makeText(mActivity, "成功增加金币", Toast.LENGTH_SHORT).show();
				break;
			// Expects {"data":{"_id","money","coins","username","data":{"nick","icon"}}}. Any
			// missing key throws a JSONException, which is caught before myApp.setUser runs, so
			// the cached user and the labels stay as they were.
			case 2:
				String result = (String)msg.obj;
				try {
					JSONObject obj = new JSONObject(result);
					User user = new User();
					obj = obj.getJSONObject("data");
					String uid = obj.getString("_id");
					user.setUid(uid);
					int mon = obj.getInt("money");
					user.setMoney(mon);
					int coin = obj.getInt("coins");
					user.setCoins(coin);
					String username = obj.getString("username");
					user.setUserName(username);
					// nick and icon sit in a further nested "data" object
					obj = obj.getJSONObject("data");
					String nick = obj.getString("nick");
					user.setNick(nick);
					String icon = obj.getString("icon");
					user.setIcon(icon);
					// A new User object replaces the app's user rather than updating the old one
					// in place.
					myApp.setUser(user);
					money.setText(mon+"");
					coins.setText(coin+"");
					name.setText(nick);
					imageLoader.displayImage(icon, topic, options, animateFirstListener);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// A null reply is reported as a network error. Only code 4 updates the coin count, and
			// for code 4 an empty info text is replaced by a default message. Every other code
			// shows the server's info text unchanged.
			case 3:
				String data = (String) msg.obj;
				if (data != null) {
					try {
						JSONObject obj = new JSONObject(data);
						String info = obj.getString("info");
						Log.v("Quinn", info);
						int code = obj.getInt("code");
						if (code == 4) {
							coins.setText(""+obj.getInt("coins"));
							myApp.getUser_2().setCoins(obj.getInt("coins"));
							if(TextUtils.isEmpty(info))
								info = "签到成功，奖励20个金币";
						}
						Toast.makeText(mActivity, info, Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(mActivity, "网络连接异常，请检查网络", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Records which URIs have already faded in. A second load of the same URI is shown without
	 * animation, and a null bitmap is never recorded.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so the record is shared by all instances until onDestroy clears it.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Fades in over 500 milliseconds.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	TextView tv_version,tv_pk_new,tv_cart_new,tv_tb_login,tv_coins_new;
@Override
public void onDestroy() {
		// Clearing the list lets avatars fade in again the next time this fragment is created.
		AnimateFirstDisplayListener.displayedImages.clear();
		super.onDestroy();
	}
@Override
public void onClick(View v) {
	switch (v.getId()) {
	case R.id.ll_mycoins:
	    sendStatistics("me_click", "兑换美衣");
		ChangeActivity.changeActivity(mActivity, ExchangeCoinsActivity.class);
		mActivity.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
		break;
	case R.id.rl_feedback:
	    sendStatistics("me_click", "意见反馈");
		ChangeActivity.changeActivity(mActivity, FeedbackActivity.class);
		mActivity.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
		break;
	case R.id.rl_check_version:
	    sendStatistics("me_click", "检测版本");
		// If the build is already the newest, only a toast is shown. If no update info is cached,
		// a check is started; otherwise the cached update popup is shown.
		if(myApp.isNewVersion())
			Toast.makeText(mActivity, "亲，已经是新版了喔", Toast.LENGTH_SHORT).show();
		else if(myApp.getUpdateInfo()==null)
			CheckVersion.checkVersion(mActivity); 
		else
			CheckVersion.showUpdatePopup(mActivity,myApp.getUpdateInfo());
		break;
	case R.id.bt_qiandao:
	    sendStatistics("me_click", "签到");
		if(!NetUtil.isNetConnected(mActivity)){
			Toast.makeText(mActivity, "没有网络连接", Toast.LENGTH_LONG).show();
			return;
		}
		// Without a logged-in user, login starts with request code 2, so onActivityResult performs
		// the sign-in once login returns.
		if(myApp.getUser_2()==null||myApp.getUser_2().getUid()==null){
			Toast.makeText(mActivity, "登录后就可以签到领金币啦~", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(mActivity,MainActivity.class);
			startActivityForResult(intent, 2);
			mActivity.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
			return;
		}
		Message msg = Message.obtain();
		msg.what = 3;
		// signInSuccess runs on the main thread here, and its result is handed to case 3 of the
		// handler.
		msg.obj = Coin.getInstance(mActivity).signInSuccess();
		handler.sendMessage(msg);
		break;
	case R.id.ll_faq:
	    sendStatistics("me_click", "小编答疑");
	    // The flag is written before the badges are refreshed, so the badge disappears before the
	    // new screen opens.
	    sp.edit().putBoolean("meFAQ", true).commit();
		changeExchangeNews();
		ChangeActivity.changeActivity(mActivity, FAQActivity.class);
		mActivity.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
		break;
	case R.id.ll_pk:
	    sendStatistics("me_click", "女生必测");
		sp.edit().putBoolean("mePK", true).commit();
		changeExchangeNews();
		ChangeActivity.changeActivity(mActivity, PKActivity.class);
		mActivity.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
		break;
	case R.id.ll_tb_cart:
		sp.edit().putBoolean("meCart", true).commit();
		sendStatistics("me_click", "购物车");
		changeExchangeNews();
		// Opening the cart needs a Taobao session; otherwise the Taobao login page is shown first.
		if(TaeSDK.getSession().isLogin())
			showCart();
		else{
			toLoginPage();
		}
		break;
	case R.id.ll_tb_login:
		sendStatistics("me_click", "登录淘宝");
        if (TaeSDK.getSession().isLogin()) {
			Toast.makeText(mActivity, "你已经登录了~", Toast.LENGTH_SHORT).show();
            return;
        }else{
        	toLoginPage();
        }
        break;
	default:
		break;
	}
}
/**
 * Runs after a successful Taobao login from either the cart row or the login row, and in both
 * cases opens the cart afterwards.
 */
public void initUserInformation() {
    if (TaeSDK.getSession().isLogin()) {
    	tv_tb_login.setText("成功登录淘宝");
    }
	Toast.makeText(mActivity, "登录成功，亲现在可以去买宝贝了~", Toast.LENGTH_SHORT).show();
	showCart();
}

public void onLoginFailure() {
	Toast.makeText(mActivity, "登录失败，请稍后重试", Toast.LENGTH_SHORT).show();
}

public void toLoginPage() {
	Toast.makeText(mActivity, " 用淘宝账号登录才能购买宝贝哦 ", Toast.LENGTH_SHORT).show();
    TaeSDK.showLogin(mActivity, new LoginCallback() {

        @Override
        public void onSuccess(Session session) {
            initUserInformation();
        }

        @Override
        public void onFailure(int code, String msg) {
            // A failure with code 10003 shows no toast; any other code reports a failed login.
            if (code != 10003) {
                onLoginFailure();
            }
        }
    });
}

public void showCart() {
	TaeSDK.showCart(mActivity,new TradeProcessCallback() {
        @Override
        public void onPaySuccess(TradeResult tradeResult) {
            Toast.makeText(mActivity, "支付成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFailure(int code, String msg) {
            // Only a failure to query the order result is reported; other failures are silent.
            if (code == ResultCode.QUERY_ORDER_RESULT_EXCEPTION.code) {
                Toast.makeText(mActivity, "确认交易订单失败", Toast.LENGTH_SHORT).show();
            }
        }
    });
}
}
