/*
 * Drives a nail-art screen. It reads nail configuration JSON from shared preferences under
 * "nailInfoNew" and parses it into hands, nails, templates and nail types. It builds a row of
 * radio buttons for the current list and a strip of images for the selected item, and tapping an
 * image paints it onto a CanvasView layer or swaps the hand background. fillData refreshes the
 * cached JSON over the network, and initNail rebuilds the whole screen from the cache. Images
 * whose URIs are in locks must be unlocked by a WeChat Moments share, whose success is recorded as
 * preference flags that initLock reads back.
 */
package com.galbenex.chaobaida.fragment;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.BitmapHelper;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galbenex.chaobaida.R;
import com.galbenex.chaobaida.bean.Hand;
import com.galbenex.chaobaida.bean.Nail;
import com.galbenex.chaobaida.bean.NailType;
import com.galbenex.chaobaida.util.DensityUtil;
import com.galbenex.chaobaida.util.JsonTools;
import com.galbenex.chaobaida.util.SystemInfoUtils;
import com.galbenex.chaobaida.util.UrlUtil;
import com.galbenex.chaobaida.widget.CanvasView;
import com.galbenex.chaobaida.widget.ShareAlertDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NailFragment extends BaseFragment implements OnCheckedChangeListener,PlatformActionListener,OnClickListener{
	LinearLayout hor_linear;
	RadioGroup rd_type;
	// image
	CanvasView canvas;
	PopupWindow mPopup;
	/**
	 * Image URIs still locked, rebuilt from scratch by initLock; it may hold duplicates because
	 * only contains() is used on it.
	 */
	List<String> locks=new ArrayList<String>();
	int padding=0;
	List<Hand> hands;
	/**
	 * The list on screen, which initNail and the popup point at themeNails, colorNails or temps;
	 * it refers to one of those lists, not a copy.
	 */
	List<Nail> nails;
	List<Nail> colorNails=new ArrayList<Nail>();
	List<Nail> themeNails=new ArrayList<Nail>();
	/**
	 * Template items parsed from the JSON, shown when currType is 2.
	 */
	List<Nail> temps;
	List<NailType> nailTypes;
	/**
	 * Index into nailTypes for the list shown; the popup switch maps 0 to themeNails, 1 to
	 * colorNails and 2 to temps.
	 */
	int currType=0;
	// cache
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	protected ImageLoadingListener animateFirstListener;
	//loading
	LinearLayout loading;

	LinearLayout ll_nail_theme,popView;
	HorizontalScrollView hor_scroll_theme;
	private TextView tv_theme;
	private ImageView iv_theme;
	/**
	 * w is both the radio button width and the scroll step per button; curr is the selected index
	 * into nails, -1 until initRadio first runs.
	 */
	int w,curr=-1;
	Button btn_reset;
	// data
	int version=0;
	/**
	 * Becomes true once the server answers with a nonzero version, so later fillData calls send no
	 * request.
	 */
	boolean isLoad=false;
	/**
	 * Also decides which preference flag onComplete sets after a share.
	 */
	boolean isSave=false;//保存提示
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_nail, container, false);
	}

	@Override
	protected void initViews() {
		hor_linear=(LinearLayout) mParent.findViewById(R.id.hor_linear);
		ll_nail_theme=(LinearLayout) mParent.findViewById(R.id.ll_nail_theme);
		loading=(LinearLayout) mParent.findViewById(R.id.ll_shopping_loading);
		hor_scroll_theme=(HorizontalScrollView) mParent.findViewById(R.id.hor_scroll_theme);
		rd_type=(RadioGroup) mParent.findViewById(R.id.rd_type);
		canvas=(CanvasView) mParent.findViewById(R.id.canvas);
		btn_reset=(Button) mParent.findViewById(R.id.btn_reset);
		iv_theme=(ImageView) mParent.findViewById(R.id.iv_theme);
		tv_theme=(TextView) mParent.findViewById(R.id.tv_theme);
	}

	@Override
	protected void initData() {
		// Images are cached in memory and on disk and decoded as RGB_565, which uses two bytes per
		// pixel instead of the four of ARGB_8888.
		options = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading(false)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(20))
		.build();
		title="美甲";
		padding=DensityUtil.dip2px(mActivity,5);
		w=DensityUtil.dip2px(mActivity,70);
		animateFirstListener=new AnimateFirstDisplayListener();
		btn_reset.setOnClickListener(this);
		ll_nail_theme.setOnClickListener(this);
		((TextView) mParent.findViewById(R.id.tv_loading)).setText("正在为亲获取美甲...");
		// The screen is first built from the cached JSON, so the last known data shows before any
		// network reply.
		initNail();
	}

	@Override
	public void fillData() {
		if(!isLoad){
			StringRequest request = new StringRequest(com.android.volley.Request.Method.GET, 
					UrlUtil.getUrl("/qz/shb_mobile/get_nail_info") + "?did="+myApp.did+"&mobType="+myApp.mobType, 
					new Listener<String>(){
						public void onResponse(String result){
							// A version of 0 counts as an unusable reply and changes nothing; an
							// equal version keeps the current screen as it is.
							int ver=JsonTools.getVersion(result);
							if(ver!=0){
								isLoad=true;
								if(ver!=version){
									// commit writes synchronously, so initNail reads back the new
									// JSON on the next line.
									sp.edit().putString("nailInfoNew", result).commit();
									initNail();
								}

							}
						}
					}, new ErrorListener(){
						// Errors leave isLoad false, so the next fillData call tries again.
						public void onErrorResponse(VolleyError error) {
						}
					});
			requestQueue.add(request);
		}

	}
	@SuppressWarnings("deprecation")
	void initNail(){
		String result=sp.getString("nailInfoNew", null);
		if(!TextUtils.isEmpty(result)){
			version=JsonTools.getVersion(result);
			nails=JsonTools.getNailInfo(result);
			if (nails.size()>0) {
				colorNails.clear();
				themeNails.clear();
				//类型过滤
				for (Nail nail : nails) {
					// Type 2 goes to the colour list and type 1 to the theme list; items of any
					// other type go into neither.
					if(nail.type==2){
						colorNails.add(nail);
					}else if(nail.type==1){
						themeNails.add(nail);
					}
				}
				temps=JsonTools.getTemplateInfo(result);
				nailTypes=JsonTools.getNailType(result);
				if(nailTypes.size()>0){
					// The popup is built as soon as types exist, even when no hand follows.
					initPopup();
					hands=JsonTools.getHandInfo(result);
					if(hands.size()>0){
						// 背景图赋值
						ImageSize imageSize=new ImageSize(hands.get(0).width, hands.get(0).height);
						imageLoader.loadImage(hands.get(0).imgs.get(0),imageSize,options, animateFirstListener);
						// initLock needs themeNails and temps already filled, so it runs after
						// both are parsed.
						initLock();
						// The screen always restarts on the theme list here, and currType says so.
						nails=themeNails;
						currType=0;
						initRadio();
						loading.setVisibility(View.GONE);
					}
				}
			}
		}

	}
	/**
	 * Rebuilds the radio row for the current nails. The first button is checked before it is added
	 * to the group, and the listener is attached only after the loop, so the first selection calls
	 * initView directly rather than through onCheckedChanged.
	 */
	private void initRadio() {
		tv_theme.setText(nailTypes.get(currType).name);
		imageLoader.displayImage(nailTypes.get(currType).img,iv_theme, options);
		int h=DensityUtil.dip2px(mActivity,32);
		rd_type.removeAllViews();
		for(int i=0;i<nails.size();i++){
			RadioButton dotButton=(RadioButton) LayoutInflater.from(mActivity).inflate(R.layout.search_radio, null);
			RadioGroup.LayoutParams params=new RadioGroup.LayoutParams(w, h);
			dotButton.setLayoutParams(params);
			// Ids run 0 to size-1, so onCheckedChanged can use checkedId directly as an index into
			// nails.
			dotButton.setId(i);
			dotButton.setText(nails.get(i).name);
			dotButton.setBackgroundResource(R.drawable.nail_radio_background);
			if(i==0){
				dotButton.setChecked(true);
				curr=0;
				initView(curr);
				// Rebuilding the popup here keeps the current type out of its list after a type
				// switch.
				initPopup();
			}
			rd_type.addView(dotButton);
		}
		rd_type.setOnCheckedChangeListener(this);
	}
	/**
	 * An item's lock URIs stay locked unless its flag shareNail+i or shareTempNail+i is set, where
	 * i is its position in themeNails or temps. For example, with three themes and only shareNail1
	 * set, the locks of themes 0 and 2 are kept.
	 */
	private void initLock() {
		locks.clear();
		for(int i=0;i<themeNails.size();i++){
			if (!sp.getBoolean("shareNail"+i,false)) {
				locks.addAll(themeNails.get(i).lock);
			}
		}
		for(int i=0;i<temps.size();i++){
			if (!sp.getBoolean("shareTempNail"+i,false)) {
				locks.addAll(temps.get(i).lock);
			}
		}
	}
	private void showShare(String text) {
		final ShareAlertDialog alert=new ShareAlertDialog(mActivity);
		// The dialog shows a snapshot of the canvas as it is drawn now.
		alert.setImageBitmap(BitmapHelper.captureView(canvas,canvas.getWidth(),canvas.getHeight()));
		alert.setBackgroundResource(R.drawable.bg_share_dialog_nail);
		alert.setTextAndColor(text,Color.parseColor("#e840a3"));
		alert.setPositiveButton("马上分享>>",new OnClickListener() {
			public void onClick(View v) {
				shareWechatMoments();
				alert.dismiss();
			}
		});
	}
	@Override
	protected void setTitle() {
		// The title bar's back button acts as save: it writes the file only after a save-share has
		// succeeded once, and otherwise asks for a share with isSave set.
		btn_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendStatistics("share_click","share",title+"分享");
				showShareAll();
			}
		});
		mParent.findViewById(R.id.rl_tb_title_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendStatistics("nail_click","保存");
				if(sp.getBoolean("isShareSave",false)){
					Toast.makeText(mActivity,"保存中...",Toast.LENGTH_SHORT).show();
					String path = getScreenShot();
					// getScreenShot returns an empty path on failure, which picks the failure
					// text.
					Toast.makeText(mActivity,TextUtils.isEmpty(path) ? "保存失败请稍后重试~" : "美甲已保存到:"+path,Toast.LENGTH_SHORT).show();
				}else{
					isSave=true;
					showShare("-分享了才能保存哟~-");
				}
			}
		});
	}
	public void showShareAll() {
		Toast.makeText(mActivity, "请稍后，正在分享中...", Toast.LENGTH_LONG).show();
		ShareSDK.initSDK(mActivity);
		OnekeyShare oks = new OnekeyShare();
		// Share content comes from entry 1 of shareInfos when present, otherwise from the fixed
		// texts below.
		if (myApp.shareInfos != null && myApp.shareInfos.get(1) != null) {
			oks.setTitle(myApp.shareInfos.get(1).title);
			oks.setTitleUrl(myApp.shareInfos.get(1).url);
			oks.setText(myApp.shareInfos.get(1).content);
			oks.setImageUrl(myApp.shareInfos.get(1).pic);
			oks.setUrl(myApp.shareInfos.get(1).url);
		} else {

			oks.setTitle("我抢先参加了免费换美衣活动，你行你上！");
			oks.setTitleUrl("http://www.fashionapp.example/qz/statics/jump?url=http%3A%2F%2Fwww.fashionapp.example%2Fstatic%2Fapp%2Fgetcoins.html&channel=app1230");
			oks.setText("衣橱秀，千万MM都在玩的变美神器，下载有机会送美衣哦~");
			oks.setImageUrl("http://img.fashionapp.example/share/coins.jpg");
			oks.setUrl("http://www.fashionapp.example/qz/statics/jump?url=http%3A%2F%2Fwww.fashionapp.example%2Fstatic%2Fapp%2Fgetcoins.html&channel=app1230");
		}
		oks.setSilent(false);
		oks.show(mActivity);
	}
	//获取屏幕截图
	private String getScreenShot() {
		String filePath = "";
		int w = canvas.getWidth(), h = canvas.getHeight();
		Bitmap bmp = Bitmap.createBitmap(w, h, Config.ARGB_8888);
		canvas.setDrawingCacheEnabled(true);
		// Destroying the cache first makes getDrawingCache render the view again, so the file
		// shows the latest layers.
		canvas.destroyDrawingCache();
		bmp = canvas.getDrawingCache();
		try {
			String fileName = System.currentTimeMillis() + ".png";
			File file = SystemInfoUtils.getDiskCacheDir(mActivity,fileName);
			if (!file.exists()) {
				file.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(file);

			BufferedOutputStream bos = new BufferedOutputStream(fos);

			bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);

			bos.flush();
			bos.close();

			fos.close();
			filePath  =file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();

		}
		// bmp is the view's own drawing cache: the view releases it and builds a new one when asked.
		if ( bmp != null && !bmp.isRecycled()) {
			canvas.destroyDrawingCache();
		}
		return filePath;
	}
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		sendStatistics("nail_click",nails.get(checkedId).name);
		initView(checkedId);
		// Scrolls by the distance in buttons using the old curr, so curr must be updated only
		// afterwards: going from 1 to 4 scrolls 3*w to the right, and from 4 to 1 scrolls 3*w to
		// the left.
		hor_scroll_theme.smoothScrollBy(w*(checkedId-curr), 0);
		curr=checkedId;
	}

	/**
	 * Fills the strip with one cell per image of the item at position, showing the lock overlay
	 * when the URI is in locks. The click handlers read curr at click time, not position.
	 */
	void initView(final int position){
		hor_linear.removeAllViews();
		for(int i=0;i<nails.get(position).imgs.size();i++){
			final int index=i;
			final String imgUri=nails.get(position).imgs.get(i);
			View view=LayoutInflater.from(mActivity).inflate(R.layout.nail_lock, null);
			ImageView lock=(ImageView) view.findViewById(R.id.iv_nail_lock);
			if(locks.contains(imgUri)){
				lock.setVisibility(View.VISIBLE);
			}else {
				lock.setVisibility(View.GONE);
			}
			ImageView child=(ImageView) view.findViewById(R.id.iv_nail);
			child.setPadding(padding,padding,padding,padding);
			// The URI is kept as the tag so the click handler can read it back for the lock check.
			child.setTag(imgUri);
			imageLoader.displayImage(imgUri, child, options);
			child.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					sendStatistics("nail_click",nails.get(curr).name+"--指甲");
					String fileName=(String) v.getTag();
					if(locks.contains(fileName)){
						isSave=false;
						showShare("-分享1次，即可解锁该主题-");
					}else{
						Log.v("NailFragment", nails.get(curr).type+"---------"+hands.size());
						// For colours, the hand with the same name as the item supplies the
						// background at the same index as the tapped image. Templates (type 3)
						// replace the template layer and clear the nail and pre layers, and any
						// other type sets only the nail layer and shows the reset button as
						// active.
						if(nails.get(curr).type==2){
							for(int j=0;j<hands.size();j++){
								if(nails.get(curr).name.equals(hands.get(j).name)){
									ImageSize imageSize=new ImageSize(hands.get(j).width, hands.get(j).height);
									imageLoader.loadImage(hands.get(j).imgs.get(index),imageSize,options, animateFirstListener);
									break;
								}
							}
						}else if(nails.get(curr).type==3){
							// loadImageSync returns only once the bitmap is decoded, so this click
							// waits on it.
							canvas.tempBitmap=imageLoader.loadImageSync(imgUri,options);
							canvas.nailBitmap=null;
							canvas.preBitmap=null;
							canvas.invalidate();
						}else{
							canvas.nailBitmap=imageLoader.loadImageSync(imgUri,options);
							canvas.invalidate();
							btn_reset.setBackgroundResource(R.drawable.btn_reset);
						}

					}
				}
			});
			hor_linear.addView(view);
		}
	}
	/**
	 * Shares straight to the WeChat Moments platform with this fragment as listener, so the result
	 * arrives in onComplete or onError.
	 */
	public void  shareWechatMoments() {
		Toast.makeText(mActivity, "请稍后，正在分享中...", Toast.LENGTH_LONG).show();
		if(isSave){
			sendStatistics("share_click","share","解锁-保存-分享");
		}else {
			sendStatistics("share_click","share","解锁-"+nails.get(curr).name+"-分享");
		}
		ShareSDK.initSDK(mActivity);
		Platform plat = ShareSDK.getPlatform(WechatMoments.NAME);
		// This local sp hides the shared preferences field of the same name inside this method.
		ShareParams sp = new ShareParams();
		if (myApp.shareInfos != null && myApp.shareInfos.get(1) != null) {
			sp.setTitle(myApp.shareInfos.get(1).title);
			sp.setText(myApp.shareInfos.get(1).content);
			sp.setImageUrl(myApp.shareInfos.get(1).pic);
			sp.setUrl(myApp.shareInfos.get(1).url);
		} else {
			sp.setTitle(SHARE_TITLE);
			sp.setText(SHARE_CONTENT);
			sp.setUrl(SHARE_URL);
			sp.setImageUrl(SHARE_IMAGE);
		}
		sp.setShareType(Platform.SHARE_WEBPAGE);
		plat.setPlatformActionListener(this);
		plat.share(sp);
	}
	/**
	 * Fallback content for shareWechatMoments when shareInfos has no entry 1.
	 */
	final String SHARE_TITLE="我在衣橱秀为自己设计了一个新年美甲哦";
	final String SHARE_CONTENT="衣橱秀，千万时尚MM都在玩的时尚搭配神器，下载送美衣哦~";
	final String SHARE_URL="http://www.fashionapp.example/qz/statics/jump?url=http%3A%2F%2Fwww.fashionapp.example%2Fstatic%2Fapp%2Fnailgames.html&channel=app";
	final String SHARE_IMAGE="http://img.fashionapp.example/share/nail.jpg";
	public void onCancel(Platform platform, int action) {
	}

	/**
	 * A save-share sets isShareSave, so later saves write the file at once. Otherwise the flag for
	 * index curr is set for themes (currType 0) or templates (currType 2), while colours get no
	 * flag. For example, a share on theme 2 sets shareNail2 and drops theme 2's locks. curr
	 * matches initLock's index only because nails is the matching list at that moment.
	 */
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		if(isSave){
			sendStatistics("share_click","share_success","解锁-保存-分享成功");
			sp.edit().putBoolean("isShareSave",true).commit();

		}else {
			sendStatistics("share_click","share_success","解锁-"+nails.get(curr).name+"-分享成功");
			if (currType==0) {
				sp.edit().putBoolean("shareNail"+curr,true).commit();
			}else if(currType==2){sp.edit().putBoolean("shareTempNail"+curr,true).commit();}

		}
		initLock();
		// The callback is handled on another thread here, so the strip is rebuilt through
		// runOnUiThread.
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				initView(curr);
			}
		});

	}

	public void onError(Platform platform, int action, Throwable t) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(mActivity,"分享失败，请稍后重试",Toast.LENGTH_LONG).show();
			}
		});
	}
	/**
	 * Used only for the hand background loads: a finished bitmap becomes the canvas back layer and
	 * a failure shows a toast.
	 */
	protected class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			Log.v("NailFragment", "end");
				canvas.backBitmap=loadedImage;
				canvas.invalidate();

		}
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			Toast.makeText(mActivity, "图片加载失败", Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_nail_theme:
			showPopup();
			break;
		case R.id.btn_reset:
			sendStatistics("nail_click","撤销");
			canvas.nailBitmap=null;
			canvas.tempBitmap=null;
			canvas.preBitmap=null;
			canvas.invalidate();
			btn_reset.setBackgroundResource(R.drawable.btn_reset_none);
			break;
		default:
			break;
		}
	}
	private void initPopup() {
		// Lists every type except currType as an icon above its name. All icons share one
		// LayoutParams object of 50 by 50 dp with a 6 dp top margin.
		popView=new LinearLayout(mActivity);
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(DensityUtil.dip2px(mActivity, 74), DensityUtil.dip2px(mActivity, 100));
		popView.setLayoutParams(params);
		popView.setOrientation(LinearLayout.VERTICAL);
		popView.setBackgroundResource(R.drawable.bg_nail_theme_popup);
		for(int i=0;i<nailTypes.size();i++){
			if(i!=currType){
				TextView textView=new TextView(mActivity);
				textView.setText(nailTypes.get(i).name);
				textView.setGravity(Gravity.CENTER);
				textView.setTextColor(Color.parseColor("#777777"));
				ImageView imageView=new ImageView(mActivity);
				params.height=DensityUtil.dip2px(mActivity, 50);
				params.width=DensityUtil.dip2px(mActivity, 50);
				params.gravity=Gravity.CENTER_HORIZONTAL;
				params.topMargin=DensityUtil.dip2px(mActivity, 6);
				imageView.setTag(i);
				imageView.setLayoutParams(params);
				imageLoader.displayImage(nailTypes.get(i).img, imageView, options);
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mPopup.dismiss();
						// The tag holds the type index; an index outside 0 to 2 updates currType
						// but leaves nails as it was.
						int pos=(Integer) v.getTag();
						if(pos!=currType){
							currType=pos;
							switch (currType) {
							case 0:
								nails=themeNails;
								break;
							case 1:
								nails=colorNails;
								break;
							case 2:
								nails=temps;
								break;
							default:
								break;
							}
							initRadio();
						}

					}
				});
				popView.addView(imageView);
				popView.addView(textView);
			}
		}
		mPopup=new PopupWindow(popView, DensityUtil.dip2px(mActivity, 74), DensityUtil.dip2px(mActivity, 160));
		// An empty background drawable together with focusable and outside-touchable lets a tap
		// outside the popup dismiss it.
		mPopup.setBackgroundDrawable(new BitmapDrawable());
		mPopup.setFocusable(true);    
		mPopup.setOutsideTouchable(true); 
		mPopup.update();
	}
	public void showPopup(){
		if(mPopup!=null){
			if(!mPopup.isShowing()){
				int[] location=new int[2];
				mActivity.findViewById(R.id.ll_nail).getLocationOnScreen(location);
				// The popup's top is set 166 dp above ll_nail, its 160 dp height plus a 6 dp gap,
				// so it ends just above that view.
				mPopup.showAtLocation((View) mActivity.findViewById(R.id.ll_nail), Gravity.NO_GRAVITY, location[0], location[1]-DensityUtil.dip2px(mActivity, 166));
			}else {
				mPopup.dismiss();
			}
		}
	}
}
