package net.tsz.afinal;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Stand-in for afinal's FinalBitmap: hands the loading on to Universal Image Loader, which the
 * application has set up.
 */
public class FinalBitmap {
	private int loadingImage, failImage;

	public static FinalBitmap create(Context context) {
		return new FinalBitmap();
	}

	/**
	 * Ignored here, while afinal sizes its loading thread pool with it.
	 */
	public FinalBitmap configBitmapLoadThreadSize(int size) {
		return this;
	}

	public FinalBitmap configLoadingImage(int resId) {
		loadingImage = resId;
		return this;
	}

	public FinalBitmap configLoadfailImage(int resId) {
		failImage = resId;
		return this;
	}

	public void display(ImageView view, String url) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(loadingImage).showImageForEmptyUri(failImage)
				.showImageOnFail(failImage).cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoader.getInstance().displayImage(url, view, options);
	}
}
