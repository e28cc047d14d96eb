/*
 * Advances one page every INTERVAL milliseconds through a main-thread Handler, wrapping from the
 * last page back to the first. The ViewPager's private scroller is replaced by one that multiplies
 * every scroll duration by a factor. Automatic turns switch that factor to autoScrollFactor only
 * for the length of the call, then restore the swipe factor.
 */
package com.galbenex.chaobaida.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A ViewPager that turns its pages by itself, round and round. The duration factors stretch the
 * page-change animation, one for automatic turns and one for swipes.
 */
public class AutoScrollViewPager extends ViewPager {
	public static final long INTERVAL = 3000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final FactorScroller scroller;
	private double autoScrollFactor = 1.0;
	private double swipeScrollFactor = 1.0;

	private final Runnable turn = new Runnable() {
		public void run() {
			int count = getAdapter() == null ? 0 : getAdapter().getCount();
			if (count > 1) {
				scroller.factor = autoScrollFactor;
				// With 3 pages the turns go 0, 1, 2, 0. With fewer than 2 pages nothing turns, but
				// the timer keeps running.
				setCurrentItem((getCurrentItem() + 1) % count, true);
				scroller.factor = swipeScrollFactor;
			}
			handler.postDelayed(this, INTERVAL);
		}
	};

	public AutoScrollViewPager(Context context) {
		this(context, null);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new FactorScroller(context);
		try {
			// mScroller is ViewPager's private field; if reflection fails, the stock scroller
			// stays in place and the factors have no effect.
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			field.set(this, scroller);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void startAutoScroll() {
		// Removing the callback first keeps repeated calls from stacking several timers.
		handler.removeCallbacks(turn);
		handler.postDelayed(turn, INTERVAL);
	}

	public void setAutoScrollDurationFactor(double factor) {
		autoScrollFactor = factor;
	}

	public void setSwipeScrollDurationFactor(double factor) {
		swipeScrollFactor = factor;
		scroller.factor = factor;
	}

	private static class FactorScroller extends Scroller {
		double factor = 1.0;

		FactorScroller(Context context) {
			super(context, new Interpolator() {
				public float getInterpolation(float t) {
					t -= 1.0f;
					// Ease-out curve 1 + (t - 1)^5, which is fast at the start and slow at the
					// end; at t = 0.5 it gives 0.96875.
					return t * t * t * t * t + 1.0f;
				}
			});
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
		}
	}
}
