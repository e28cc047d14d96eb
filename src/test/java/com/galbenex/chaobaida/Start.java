/*
 * Runs the app as a launcher would, once, and dumps what the first settled screen shows. The
 * backend is started and set as the JVM's HTTP proxy in @BeforeClass, so the app's requests reach
 * it from the first activity on. The test resolves the launcher activity from the manifest, opens
 * it, advances the main looper past its delay, follows the one activity it starts, and lets the
 * screen settle before reading the texts and drawing the picture.
 */
package com.galbenex.chaobaida;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.Backend;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: does the host's part. It starts the backend replacement, launches the manifest's launcher activity as Android does,
 * lets its delay run, then prints the visible texts of the screen that opens and writes its
 * picture to target/start.png. Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

	@BeforeClass
	public static void startBackend() throws Exception {
		// useAsProxy sets the proxy system properties for the whole JVM, so it has to run before
		// any activity connects.
		Backend backend = Backend.start().useAsProxy();
		System.out.println("backend on 127.0.0.1:" + backend.port() + " (the app reaches it as its HTTP proxy)");
	}

	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The intent is limited to the app's own package, and the first activity that matches is
		// taken as the launcher.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launch, 0).get(0);
		Activity screen = open(Class.forName(info.activityInfo.name), launch);
		System.out.println("launched " + screen.getClass().getSimpleName());
		// Three seconds of looper time, advanced without real waiting, let delayed starts run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(screen).getNextStartedActivity();
		// Only one started activity is followed; a later one would stay closed.
		if (next != null)
			screen = open(Class.forName(next.getComponent().getClassName()), next);
		// Each round advances the looper and also sleeps in real time, so answers coming from the
		// backend's threads have time to arrive and their callbacks get run.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		View root = screen.getWindow().getDecorView();
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		System.out.println("screen " + screen.getClass().getSimpleName() + ": " + String.join(" ", texts));
		// With the NATIVE graphics mode the drawing gives real pixels, sized to the laid-out decor
		// view of the configured screen.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot " + file.getAbsolutePath());
	}

	private static Activity open(Class<?> cls, Intent intent) {
		return (Activity) Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup().get();
	}

	private static void collect(View view, List<String> texts) {
		// A view that is not shown, itself or through a hidden parent, is skipped with all its
		// children.
		if (!view.isShown())
			return;
		// Texts are gathered depth first, in child order; empty texts are left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}
}
