/*
 * Drives the shopping tab, which is the first fragment of the home screen, under Robolectric. It
 * checks the banner and its dots, the category buttons, the two-column item list with its paging
 * and end text, the go-top button, the no-data view with reload after failed or empty pages, item
 * taps that open items and report them, a forced update that blocks those taps, and banner taps
 * that open the web screen. openHome must run before the helpers, because it sets home, shopping
 * and list; the helpers read the list's adapter as it stands, so counts are polled with waitFor.
 */
package com.galbenex.chaobaida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galbenex.chaobaida.activity.HomeActivity;
import com.galbenex.chaobaida.activity.WebActivity;
import com.galbenex.chaobaida.widget.AutoScrollViewPager;
import com.galbenex.chaobaida.widget.MyMultiColumnListView;
import com.galbenex.chaobaida.widget.UpdatePopup;
import com.taobao.tae.sdk.TaeSDK;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** 逛街: banner, category buttons, the item list and its paging, item and banner taps. */
public class ShoppingTest extends AppTest {
	/**
	 * Set again by each openHome call; one test opens the home screen twice, and the helpers then
	 * read the newer one.
	 */
	private HomeActivity home;
	private View shopping;
	/**
	 * The item list of the shopping fragment; rows, item and toEnd all read it.
	 */
	private MyMultiColumnListView list;

	private void openHome() {
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		shopping = HomeActivity.mFragments[0].getView();
		list = shopping.findViewById(R.id.list);
	}

	/** Item rows: two items a row. */
	private int rows() {
		// The adapter count includes header and footer views, so both are subtracted; a list with
		// no adapter yet counts as 0.
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The view of one item, as the list shows it. */
	private View item(int index) {
		// Items sit two to a row after the headers, so item n is child n % 2 of row headers + n /
		// 2; for item 3 with one header, that is child 1 of adapter position 2.
		ViewGroup row = (ViewGroup) list.getAdapter().getView(list.getHeaderViewsCount() + index / 2, null, list);
		return row.getChildAt(index % 2);
	}

	private void toEnd() {
		// Selecting the last position scrolls to the end, which asks for the next page; idling
		// runs the callbacks that the scroll posted.
		list.setSelection(list.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bannerCategoriesAndFirstCategoryItems() {
		openHome();
		waitFor(() -> rows() > 0);
		LinearLayout buttons = shopping.findViewById(R.id.ll_btns);
		assertEquals(List.of("新品", "上衣", "裙子", "裤子"), texts(buttons));
		AutoScrollViewPager pager = shopping.findViewById(R.id.view_pager);
		RadioGroup dots = shopping.findViewById(R.id.dotGroupButton);
		// Three banner pages, one dot for each.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, dots.getChildCount());
		// Five rows, two items a row, make the first page.
		assertEquals(5, rows());
		assertEquals("￥46.50", texts(item(0)).get(0));
		// the fourth item comes from the shop that gets the badge
		assertEquals(View.INVISIBLE, item(0).findViewById(R.id.iv_tag).getVisibility());
		assertEquals(View.VISIBLE, item(3).findViewById(R.id.iv_tag).getVisibility());
		// the banner turns by itself, and its dot follows
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AutoScrollViewPager.INTERVAL + 100));
		int page = pager.getCurrentItem();
		assertTrue(page > 0);
		// The checked dot has to be the one at the index of the page now shown.
		assertTrue(((RadioButton) dots.getChildAt(page)).isChecked());
	}

	@Test
	public void categoryTapPagingAndGoToTop() {
		openHome();
		waitFor(() -> rows() == 5);
		// reaching the end loads the next page; 新品 tapped again while it loads keeps the count:
		// at the end its 33 items, once each
		View again = ((ViewGroup) shopping.findViewById(R.id.ll_btns)).getChildAt(0);
		// The scroll to the end asks for the next page, and the posted click on 新品 runs on the
		// looper while that request is in flight.
		list.setSelection(list.getAdapter().getCount() - 1);
		list.post(again::performClick);
		// Each round scrolls to the end again, so every further page is asked for until the end
		// text appears.
		waitFor(() -> {
			toEnd();
			return texts(list).contains("已经木有了");
		});
		// 33 items, two a row, make 17 rows; an item loaded twice would add rows.
		assertEquals(17, rows());
		View goTop = shopping.findViewById(R.id.btn_go_top);
		assertEquals(View.VISIBLE, goTop.getVisibility());
		// The go-top tap hides its button at once, with no wait.
		goTop.performClick();
		assertEquals(View.INVISIBLE, goTop.getVisibility());

		// 上衣 has 8 items: after them an empty page ends the list
		((ViewGroup) shopping.findViewById(R.id.ll_btns)).getChildAt(1).performClick();
		// Four rows alone could still be the old list, so the first price is checked too, which
		// shows the list holds the 8 items of 上衣.
		waitFor(() -> rows() == 4 && texts(item(0)).get(0).equals("￥46.50"));
		toEnd();
		waitFor(() -> texts(list).contains("已经木有了"));
		// The empty page ends the list without adding rows.
		assertEquals(4, rows());
	}

	@Test
	public void failedFirstPageShowsReloadAndReloadWorks() throws Exception {
		File data = dataCopy();
		// The banner data is read once as UTF-8, and every later write starts from this original
		// text.
		String banner = new String(java.nio.file.Files.readAllBytes(new File(data, "banner.json").toPath()), "UTF-8");
		// The first item-list path in the banner data gets appCids=99, which this test expects to
		// match no item, so the first page comes back empty.
		write(data, "banner.json", banner.replaceFirst("api/items/getItems\"", "api/items/getItems?appCids=99\""));
		withData(data, () -> {
			// an empty first page ends the loading too
			openHome();
			waitFor(() -> shopping.findViewById(R.id.ll_shopping_loading).getVisibility() == View.GONE);
			assertEquals(0, rows());
			// A path the backend does not serve makes the first page fail, which has to show the
			// no-data view.
			write(data, "banner.json", banner.replaceFirst("api/items/getItems\"", "api/items/gone\""));
			openHome();
			View noData = shopping.findViewById(R.id.shopping_nodata);
			waitFor(() -> noData.getVisibility() == View.VISIBLE);
			assertEquals(0, rows());
			// The original banner data is written back before reload is tapped, so reload finds
			// the real item list.
			write(data, "banner.json", banner);
			noData.findViewById(R.id.reload).performClick();
			// The tap hides the no-data view at once, before any answer comes.
			assertEquals(View.GONE, noData.getVisibility());
			waitFor(() -> rows() == 5);
			assertEquals(View.GONE, shopping.findViewById(R.id.ll_shopping_loading).getVisibility());
			// as after a first load: one header, the dot of the page shown checked
			assertEquals(1, list.getHeaderViewsCount());
			int page = ((AutoScrollViewPager) shopping.findViewById(R.id.view_pager)).getCurrentItem();
			assertTrue(((RadioButton) ((RadioGroup) shopping.findViewById(R.id.dotGroupButton)).getChildAt(page)).isChecked());
		});
	}

	@Test
	public void networkErrorsShowReloadAndReloadAsksAgain() throws Exception {
		// the banner fails
		offline(() -> {
			openHome();
			waitFor(() -> shopping.findViewById(R.id.shopping_nodata).getVisibility() == View.VISIBLE);
		});
		// Checked after offline has ended: the failed banner also hid the loading view.
		assertEquals(View.GONE, shopping.findViewById(R.id.ll_shopping_loading).getVisibility());
		View noData = shopping.findViewById(R.id.shopping_nodata);
		// Reload once online again gives the first page of 新品, 5 rows.
		noData.findViewById(R.id.reload).performClick();
		waitFor(() -> rows() == 5);
		// a newly chosen category fails: reload asks for that category again
		offline(() -> {
			((ViewGroup) shopping.findViewById(R.id.ll_btns)).getChildAt(1).performClick();
			waitFor(() -> noData.getVisibility() == View.VISIBLE);
		});
		// Reload asks again for 上衣, the category chosen while offline, which gives 4 rows rather
		// than the 5 of 新品.
		noData.findViewById(R.id.reload).performClick();
		waitFor(() -> rows() == 4);
	}

	@Test
	public void itemTapReportsAndOpensTheItem() {
		openHome();
		waitFor(() -> rows() > 0);
		item(0).findViewById(R.id.iv_item_pic).performClick();
		// The item is opened in the background, so the test polls the lastPage, lastItemId and
		// lastPid fields of TaeSDK; a picture tap gives the page taoke.
		waitFor(() -> "taoke".equals(TaeSDK.lastPage));
		assertEquals("52000001", TaeSDK.lastItemId);
		assertEquals("YOUR_TAOKE_PID", TaeSDK.lastPid);
		// The buy button of the second item opens the page item instead.
		item(1).findViewById(R.id.bt_item_buy).performClick();
		waitFor(() -> "item".equals(TaeSDK.lastPage));
		assertEquals("52000002", TaeSDK.lastItemId);
		// The tap is also reported to the stats path, and a record carrying 上衣 as its action has
		// to arrive.
		waitFor(() -> backend.records("/mobileapp/stat/insert_cbdstat").stream()
				.anyMatch(r -> "880002".equals(r.get("name")) && "上衣".equals(r.get("action"))));
	}

	@Test
	public void forcedUpdateTakesOverTheItemTap() throws Exception {
		File data = dataCopy();
		// A version answer with upgrade 2 and its own description text, served from this test's
		// data folder only.
		write(data, "version.json", "{\"v\":\"2.0\",\"url\":\"http://www.shop.example/download/chaobaida.apk\","
				+ "\"desc\":\"必须更新\",\"upgrade\":2}");
		withData(data, () -> {
			openHome();
			// The item list and the update popup load separately, so both are awaited.
			waitFor(() -> rows() > 0 && ShadowDialog.getLatestDialog() instanceof UpdatePopup);
			ShadowDialog.getLatestDialog().dismiss();
			// The popup is dismissed and lastPage cleared, so a null lastPage at the end shows
			// that the tap opened no item.
			TaeSDK.lastPage = null;
			item(0).findViewById(R.id.iv_item_pic).performClick();
			// Idling runs whatever work the tap posted before the dialog is checked.
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			// The dialog shown again is the update popup, recognised by its description.
			assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("必须更新"));
			assertNull(TaeSDK.lastPage);
		});
	}

	@Test
	public void bannerTapOpensTheThemePage() {
		openHome();
		waitFor(() -> rows() > 0);
		AutoScrollViewPager pager = shopping.findViewById(R.id.view_pager);
		// Tapping the first banner page starts WebActivity with the page's address and title as
		// extras.
		pager.getChildAt(0).performClick();
		Intent web = shadowOf(home).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.shop.example/static/theme1.html", web.getStringExtra("url"));
		assertEquals("春季新品", web.getStringExtra("title"));
		// the theme page gets the bridge; another site, linked or opened, does not
		WebView page = open(WebActivity.class, web).findViewById(R.id.wv_content);
		// The theme page gets the JavaScript interface named activity.
		assertNotNull(shadowOf(page).getJavascriptInterface("activity"));
		// A link to another host is loaded in the same WebView, and loading it takes the interface
		// away.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://ads.example/a.html");
		assertEquals("http://ads.example/a.html", shadowOf(page).getLastLoadedUrl());
		assertNull(shadowOf(page).getJavascriptInterface("activity"));
		// A WebActivity opened on another host's address from the start never gets the interface.
		WebView other = open(WebActivity.class, new Intent(app(), WebActivity.class).putExtra("url", "http://ads.example/a.html"))
				.findViewById(R.id.wv_content);
		assertNull(shadowOf(other).getJavascriptInterface("activity"));
	}
}
