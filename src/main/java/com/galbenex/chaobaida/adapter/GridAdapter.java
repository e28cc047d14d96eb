/*
 * Supplies grid cells for one Category, with one cell per entry in its tags list. Each cell shows
 * the tag's picture, loaded through the shared ImageLoader with the options built in the
 * constructor, and the tag's name. Cells are recycled through a ViewHolder kept in the view's tag.
 * Tapping a picture first logs an analytics event and then opens CategoryActivity for that tag
 * with a fade transition.
 */
package com.galbenex.chaobaida.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbenex.chaobaida.R;
import com.galbenex.chaobaida.activity.CategoryActivity;
import com.galbenex.chaobaida.bean.Category;
import com.galbenex.chaobaida.bean.Tag;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class GridAdapter extends BaseAdapter {
	Category category;
	private Context context;
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	public GridAdapter(Context context, Category category) {
		this.context = context;
		this.category = category;
		// Images are cached in memory and on disk and decoded as RGB_565, which keeps their memory
		// use below ARGB_8888. The previous bitmap is not cleared before a load starts, and each
		// new image fades in over 20 ms.
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(false).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(20)).build();
	}

	@Override
	public int getCount() {
		return category.tags.size();
	}

	@Override
	public Object getItem(int position) {
		return category.tags.get(position);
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
			// The view holder is built only when no recycled view is passed in; later calls reuse
			// the holder stored with setTag instead of calling findViewById again.
			mView = View.inflate(context, R.layout.item_category, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_category = (ImageView) mView
					.findViewById(R.id.iv_category);
			viewHolder.tv_category = (TextView) mView
					.findViewById(R.id.tv_category);
			mView.setTag(viewHolder);
		} else {
			mView = convertView;
			viewHolder = (ViewHolder) mView.getTag();
		}

		final Tag tag = category.tags.get(position);
		imageLoader.displayImage(tag.picUrl, viewHolder.iv_category, options);
		viewHolder.tv_category.setText(tag.name);
		// A new listener is attached on every bind, replacing the old one, so a recycled cell
		// always opens the tag now at its position. Because of the cast to Activity, the context
		// passed to the constructor must be an Activity.
		viewHolder.iv_category.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendStatistics(tag.name);
				Intent intent = new Intent(context, CategoryActivity.class);
				intent.putExtra("tag", tag);
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(
						R.anim.activity_fade_in, R.anim.activity_fade_out);
			}
		});

		return mView;
	}

	/**
	 * Sends a "category_click" event whose "click" value joins the category and tag name with a
	 * dash, for example category "A" and tag "B" give "A-B".
	 */
	private void sendStatistics(String name) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("click", category.category + "-" + name);
		MobclickAgent.onEvent(context, "category_click", map);
	}

	static class ViewHolder {
		ImageView iv_category;
		TextView tv_category;
	}
}
