/*
 * Exercises the nail tab of HomeActivity against the stub backend. It checks the nails and themes
 * the tab loads, what tapping a nail draws on CanvasView in each mode, the lock that a share
 * lifts, and saving that needs a share first. openNailTab must run first in each test, since it
 * sets nail and canvas and waits for loading to finish. The sharesdk.share.fail property makes
 * shares fail and is cleared after every test.
 */
package com.galbenex.chaobaida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galbenex.chaobaida.activity.HomeActivity;
import com.galbenex.chaobaida.activity.MyApplication;
import com.galbenex.chaobaida.widget.CanvasView;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** 美甲: the nail try-on tab. */
public class NailTest extends AppTest {
	/**
	 * Prefix of the nail picture URLs served by the stub data.
	 */
	private static final String NAIL = "http://img.shop.example/nail/";
	private View nail;
	private CanvasView canvas;

	@After
	public void shareWorksAgain() {
		// Cleared after every test, so a test that fails part-way does not leave shares failing
		// for the next one.
		System.clearProperty("sharesdk.share.fail");
	}

	private void openNailTab() {
		// Builds a fresh home screen, then clicks tab 2, the nail tab.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		((ViewGroup) ((ViewGroup) home.findViewById(R.id.indicator)).getChildAt(0)).getChildAt(2).performClick();
		nail = HomeActivity.mFragments[2].getView();
		canvas = nail.findViewById(R.id.canvas);
		// Ready when the loading view is gone and the hand picture is on the canvas.
		waitFor(() -> nail.findViewById(R.id.ll_shopping_loading).getVisibility() == View.GONE
				&& canvas.backBitmap != null);
	}

	private ViewGroup nails() {
		return nail.findViewById(R.id.hor_linear);
	}

	private View nailImage(int index) {
		// Each child of hor_linear is one nail entry with its picture iv_nail and its lock
		// iv_nail_lock.
		return nails().getChildAt(index).findViewById(R.id.iv_nail);
	}

	private boolean locked(int index) {
		return nails().getChildAt(index).findViewById(R.id.iv_nail_lock).getVisibility() == View.VISIBLE;
	}

	private void chooseType(String name) {
		nail.findViewById(R.id.ll_nail_theme).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ViewGroup list = (ViewGroup) popup.getContentView();
		// The popup's content alternates a clickable view and its label, so the loop steps by two
		// and clicks the view before the label that matches.
		for (int i = 0; i < list.getChildCount(); i += 2)
			if (((TextView) list.getChildAt(i + 1)).getText().equals(name))
				list.getChildAt(i).performClick();
		assertEquals(name, ((TextView) nail.findViewById(R.id.tv_theme)).getText());
	}

	private void shareFromDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getWindow().findViewById(R.id.positiveButton).performClick();
	}

	@Test
	public void tabShowsHandThemesLocksAndNewerVersionRebuilds() throws Exception {
		// Config is seeded with the stub nails at version 0, with the first nail renamed, so the
		// server's newer version must replace them; the wait for 樱花 shows the rebuild happened.
		JSONObject old = new JSONObject(new String(Files.readAllBytes(new File("stubs/data/nail.json").toPath()), "UTF-8"));
		old.getJSONObject("nailinfo").getJSONArray("nail").getJSONObject(0).put("name", "旧款");
		RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putString("nailInfoNew", new JSONObject().put("version", 0)
						.put("data", new JSONObject().put("nailinfo", old.getJSONObject("nailinfo"))).toString())
				.commit();
		openNailTab();
		RadioGroup themes = nail.findViewById(R.id.rd_type);
		waitFor(() -> ((RadioButton) themes.getChildAt(0)).getText().equals("樱花"));
		assertEquals(2, themes.getChildCount());
		assertEquals("主题", ((TextView) nail.findViewById(R.id.tv_theme)).getText());
		assertEquals(2, nails().getChildCount());
		assertEquals(NAIL + "sakura1.png", nailImage(0).getTag());
		// Under the first theme the first nail is free and the second locked; checking the second
		// theme leaves both locked.
		assertTrue(!locked(0) && locked(1));
		themes.check(1);
		assertTrue(locked(0) && locked(1));
	}

	@Test
	public void tappingNailsDrawsThemeColourAndTemplateAndResetClears() {
		openNailTab();
		nailImage(0).performClick();
		// In theme mode a tapped nail is drawn as nailBitmap; reset clears both the nail and the
		// template pictures.
		assertNotNull(canvas.nailBitmap);
		nail.findViewById(R.id.btn_reset).performClick();
		assertNull(canvas.nailBitmap);
		assertNull(canvas.tempBitmap);

		chooseType("颜色");
		assertEquals("纯色", ((RadioButton) ((RadioGroup) nail.findViewById(R.id.rd_type)).getChildAt(0)).getText());
		// In colour mode a tap recolours the hand, so a new backBitmap replaces this one once that
		// work finishes.
		Bitmap hand = canvas.backBitmap;
		nailImage(1).performClick();
		waitFor(() -> canvas.backBitmap != hand);

		chooseType("模板");
		nailImage(0).performClick();
		// In template mode a tap sets tempBitmap and leaves nailBitmap empty.
		assertNotNull(canvas.tempBitmap);
		assertNull(canvas.nailBitmap);
		nail.findViewById(R.id.btn_reset).performClick();
		assertNull(canvas.tempBitmap);
	}

	@Test
	public void lockedNailUnlocksAfterAShareAndStaysOpen() {
		openNailTab();
		// A failed share shows the failure toast and keeps the nail locked.
		System.setProperty("sharesdk.share.fail", "true");
		nailImage(1).performClick();
		shareFromDialog();
		waitFor(() -> "分享失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(locked(1));

		System.clearProperty("sharesdk.share.fail");
		nailImage(1).performClick();
		shareFromDialog();
		// A successful share lifts the lock.
		waitFor(() -> !locked(1));
		// a restart still shows it open
		openNailTab();
		assertTrue(!locked(1));
	}

	@Test
	public void backSavesOnlyAfterAShare() {
		openNailTab();
		nail.findViewById(R.id.rl_tb_title_back).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Back before any share asks for one. After the share, isShareSave is set in config, and
		// the next back saves a PNG whose path the toast shows and whose file must not be empty.
		assertEquals("-分享了才能保存哟~-", ((TextView) ask.getWindow().findViewById(R.id.title)).getText());
		shareFromDialog();
		waitFor(() -> RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE)
				.getBoolean("isShareSave", false));
		nail.findViewById(R.id.rl_tb_title_back).performClick();
		String saved = ShadowToast.getTextOfLatestToast().toString();
		assertTrue(saved, saved.startsWith("美甲已保存到:") && saved.endsWith(".png"));
		assertTrue(new File(saved.substring("美甲已保存到:".length())).length() > 0);
	}

	@Test
	public void shareButtonSharesTheAppWithTheNailTexts() {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		// Waits for the share texts loaded at startup, so that the share carries the nail text
		// checked in the ShareSDK log.
		waitFor(() -> app.shareInfos != null);
		openNailTab();
		nail.findViewById(R.id.btn_share).performClick();
		assertTrue(ShadowLog.getLogsForTag("ShareSDK").stream()
				.anyMatch(l -> l.msg.contains("我在潮百搭为自己设计了一个美甲哦")));
	}
}
