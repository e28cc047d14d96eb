/*
 * Feeds a list of Item objects into a list or grid, one cell per item with a picture, price,
 * marker icon and buy button. The picture is sized to the given item_width, and its height keeps
 * the item's aspect ratio. Both the buy button and the picture share one click handler. That
 * handler first checks the update state held in MyApplication; it may show an update popup
 * instead. Otherwise it records a statistic and opens the item through TaeSDK, using either the
 * taoke or the plain detail view depending on linkType.
 */
package com.galbenex.chaobaida.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galbenex.chaobaida.R;
import com.galbenex.chaobaida.activity.MyApplication;
import com.galbenex.chaobaida.bean.Item;
import com.galbenex.chaobaida.util.CheckVersion;
import com.galbenex.chaobaida.util.MStatic;
import com.taobao.tae.sdk.TaeSDK;
import com.taobao.tae.sdk.callback.TradeProcessCallback;
import com.taobao.tae.sdk.constant.ResultCode;
import com.taobao.tae.sdk.model.TaokeParams;
import com.taobao.tae.sdk.model.TradeResult;
import com.taobao.tae.sdk.webview.TaeWebViewUiSettings;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ItemAdapter extends BaseAdapter {
	List<Item> items;
	int item_width;
	FinalBitmap fb;
	Context mActivity;
	MyApplication myApp;

	/**
	 * The context must be an Activity, because the click handler casts it to open detail pages.
	 * Its application context must be MyApplication.
	 */
	public ItemAdapter(List<Item> itemInfos, Context context, int item_width) {
		this.items = itemInfos;
		this.item_width = item_width;
		mActivity = context;
		fb = FinalBitmap.create(mActivity);
		myApp = (MyApplication) mActivity.getApplicationContext();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View mView;
		ViewHolder viewHolder;
		if (convertView == null) {
			mView = LayoutInflater.from(mActivity).inflate(
					R.layout.item_theme_selling, null);
			viewHolder = new ViewHolder();
			viewHolder.bigPic = (ImageView) mView
					.findViewById(R.id.iv_item_pic);
			viewHolder.tag = (ImageView) mView.findViewById(R.id.iv_tag);
			viewHolder.price = (TextView) mView
					.findViewById(R.id.tv_item_iprice);
			viewHolder.buy = (Button) mView.findViewById(R.id.bt_item_buy);
			mView.setTag(viewHolder);
		} else {
			mView = convertView;
			viewHolder = (ViewHolder) mView.getTag();
		}

		Item temp = items.get(position);

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.bigPic
				.getLayoutParams();
		params.width = item_width;
		// A zero width gives a square cell and avoids dividing by zero. Otherwise the height is
		// scaled with integer math: item_width 300 for a 400x600 image gives 300*600/400 = 450.
		if (temp.width == 0) {
			params.height = item_width;
		} else {
			params.height = (item_width * temp.height) / temp.width;
		}
		viewHolder.bigPic.setLayoutParams(params);
		viewHolder.price.setText("￥" + temp.price);

		fb.display(viewHolder.bigPic, temp.img);
		// The marker icon is shown only for items whose sName equals this exact literal.
		// INVISIBLE, rather than GONE, keeps its space in the layout.
		if (temp.sName.equals("示例店铺")) {
			viewHolder.tag.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tag.setVisibility(View.INVISIBLE);
		}

		// Fresh listeners are bound on every call so that recycled views act on the item now at
		// this position.
		viewHolder.buy.setOnClickListener(new OnItemClickListener(temp));
		viewHolder.bigPic.setOnClickListener(new OnItemClickListener(temp));
		return mView;
	}

	static class ViewHolder {
		ImageView bigPic;
		TextView price;
		Button buy;
		ImageView tag;
	}

	/**
	 * Opens the detail page for the item captured when the cell was bound.
	 */
	class OnItemClickListener implements View.OnClickListener {
		Item item;

		public OnItemClickListener(Item item) {
			this.item = item;
		}

		@Override
		public void onClick(View v) {

			// Opening is blocked only when the app is not on the newest version and the update
			// info marks upgrade level 2; any other level, or missing info, lets the click
			// through.
			if (!myApp.isNewVersion() && myApp.getUpdateInfo() != null
					&& myApp.getUpdateInfo().getUpgrade() == 2) {
				CheckVersion.showUpdatePopup(mActivity,
						myApp.getUpdateInfo());
			} else {
				Log.v("david", item.linkType + "===========");
				MStatic.itemStat(myApp, item);
				// linkType 1, the default in Item, opens the taoke detail page and 2 opens the
				// plain detail page; any other value only records the statistic.
				if (item.linkType == 1) {
					showTaokeItemDetail((Activity) mActivity, item);
				} else if (item.linkType == 2) {
					showItemDetail((Activity) mActivity, item);
				}

			}
		}
	}

	/**
	 * Opens the item with taoke parameters. The callbacks show a toast on payment success, and a
	 * toast on failure only for the order-query exception code.
	 */
	public void showTaokeItemDetail(Activity activity, Item item) {
		// 可选，设置webview的属性（比如返回按钮，标题颜色等）
		TaeWebViewUiSettings settings = new TaeWebViewUiSettings();
		TaokeParams taokeParams = new TaokeParams();
		taokeParams.pid = "YOUR_TAOKE_PID";
		taokeParams.unionId = "null";
		TaeSDK.showTaokeItemDetail(activity, new TradeProcessCallback() {
			@Override
			public void onPaySuccess(TradeResult tradeResult) {
				// 支付成功页面回调
				Toast.makeText(mActivity, "支付成功", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(int code, String msg) {
				if (code == ResultCode.QUERY_ORDER_RESULT_EXCEPTION.code) {
					Toast.makeText(mActivity, "确认交易订单失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		}, settings, item.itemId, item.type, null, taokeParams);
	}

	// 显示商品详情
	public void showItemDetail(Activity activity, Item item) {
		TaeWebViewUiSettings settings = new TaeWebViewUiSettings();

		// Same as showTaokeItemDetail but without TaokeParams; failures other than the order-query
		// exception are silent.
		TaeSDK.showItemDetail(activity, new TradeProcessCallback() {
			@Override
			public void onPaySuccess(TradeResult tradeResult) {
				// 支付成功页面回调
				Toast.makeText(mActivity, "支付成功", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(int code, String msg) {
				if (code == ResultCode.QUERY_ORDER_RESULT_EXCEPTION.code) {
					Toast.makeText(mActivity, "确认交易订单失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		}, settings, item.itemId, item.type, null);
	}

}
