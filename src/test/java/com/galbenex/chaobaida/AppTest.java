/*
 * Shared base for the Robolectric tests. One Backend per test class is started before any test and
 * stopped after them all. Helpers let a test swap it for a backend on other data, or cut the
 * network by moving the JVM proxy port. The view helpers walk the visible layout tree, open
 * screens from intents the app would send, and run the main looper while background replies
 * arrive.
 */
package com.galbenex.chaobaida;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import backend.Backend;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import com.galbenex.chaobaida.activity.MyApplication;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the app's tests: the backend replacement runs for each test class, before the
 * application starts, and the app reaches it through the JVM proxy settings.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Started once per class in startBackend and stopped in stopBackend; withData points the proxy
	 * back at it after using a temporary backend.
	 */
	protected static Backend backend;

	@BeforeClass
	public static void startBackend() throws Exception {
		backend = Backend.start().useAsProxy();
	}

	@AfterClass
	public static void stopBackend() {
		backend.stop();
	}

	protected interface Steps {
		void run() throws Exception;
	}

	/** Runs the steps against a backend on another data folder, then returns to the class's one. */
	protected static void withData(File data, Steps steps) throws Exception {
		// The finally block runs even when a step fails, so the temporary backend is always
		// stopped and the proxy always returns to the class backend before the next test.
		Backend own = new Backend(data).useAsProxy();
		try {
			steps.run();
		} finally {
			own.stop();
			backend.useAsProxy();
		}
	}

	/** Runs the steps with no server to reach: every request fails. */
	protected static void offline(Steps steps) throws Exception {
		// The previous port is kept and restored in finally, so only the steps see port 1.
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		try {
			steps.run();
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	/** A copy of the default data folder, for a test that changes what the server answers. */
	protected static File dataCopy() throws IOException {
		Path copy = Files.createTempDirectory("backend-data");
		// Only the top-level entries of stubs/data, resolved against the working directory, are
		// copied into a fresh temporary folder.
		for (File file : new File("stubs/data").listFiles())
			Files.copy(file.toPath(), copy.resolve(file.getName()));
		return copy.toFile();
	}

	protected static void write(File dir, String name, String content) throws IOException {
		Files.write(new File(dir, name).toPath(), content.getBytes(StandardCharsets.UTF_8));
	}

	/** The visible views under root that match, in layout order. */
	protected static List<View> findAll(View root, Predicate<View> match) {
		List<View> found = new ArrayList<View>();
		// A view that is INVISIBLE or GONE ends the walk, so its whole subtree is skipped even
		// where children would match.
		if (root.getVisibility() != View.VISIBLE)
			return found;
		// The parent is added before its children, giving a depth-first pre-order that follows
		// layout order.
		if (match.test(root))
			found.add(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				found.addAll(findAll(((ViewGroup) root).getChildAt(i), match));
		return found;
	}

	protected static MyApplication app() {
		return (MyApplication) RuntimeEnvironment.getApplication();
	}

	/** Opens the screen that the intent starts, as the system does. */
	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		// Fails the test if the intent names another activity, so a wrong navigation shows here
		// rather than as a wrong screen.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The visible texts under root. */
	protected static List<String> texts(View root) {
		List<String> texts = new ArrayList<String>();
		for (View view : findAll(root, v -> v instanceof TextView))
			texts.add(((TextView) view).getText().toString());
		return texts;
	}

	/** Runs the main looper until the condition holds: replies come from background threads. */
	protected static void waitFor(BooleanSupplier condition) {
		// Ten-second real-time limit; each round advances the main looper 50 ms of simulated time,
		// then sleeps 20 ms so background threads can post their replies.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
