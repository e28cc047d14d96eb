/*
 * Drives the launch path. The splash screen opens HomeActivity after a delay and finishes.
 * HomeActivity switches its tab fragments and handles the back key: from another tab it goes to
 * the first tab, and it closes only on a second back there.
 */
package com.galbenex.chaobaida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.galbenex.chaobaida.activity.HomeActivity;
import com.galbenex.chaobaida.activity.SplashActivity;
import com.galbenex.chaobaida.fragment.FragmentIndicator;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LaunchTest extends AppTest {

	@Test
	public void splashOpensHomeAfterItsDelay() {
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		// Nothing is started at once; the home screen waits for the delay.
		assertNull(shadowOf(splash).peekNextStartedActivity());
		assertFalse(splash.isFinishing());
		// 2000 ms of main-looper time is enough for the splash delay to run out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void homeShowsShoppingAndTabsSwitchFragments() {
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = controller.get();
		// Idling lets the fragment transactions posted during setup commit before visibility is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertShown(home, 0);
		tab(home, 2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertShown(home, 2);
		// mCurIndicator is static and holds the index of the selected tab.
		assertEquals(2, FragmentIndicator.mCurIndicator);

		// back on another tab returns to the first
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		shadowOf(Looper.getMainLooper()).idle();
		assertShown(home, 0);
		assertFalse(home.isFinishing());

		// back twice on the first tab closes the app
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The first back on the first tab does not finish; only the second one does.
		assertFalse(home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing());
	}

	private static View tab(HomeActivity home, int index) {
		ViewGroup indicator = home.findViewById(R.id.indicator);
		// The tabs are the children of the indicator's first child, in tab order.
		return ((ViewGroup) indicator.getChildAt(0)).getChildAt(index);
	}

	private static void assertShown(HomeActivity home, int index) {
		// Exactly the fragment at index must be shown and every other one hidden; mFragments is a
		// static array on HomeActivity.
		for (int i = 0; i < HomeActivity.mFragments.length; i++)
			assertEquals("fragment " + i, i != index, HomeActivity.mFragments[i].isHidden());
	}
}
