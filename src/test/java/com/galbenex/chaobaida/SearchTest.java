/*
 * Drives the search tab of the home screen under Robolectric and checks what it builds: the
 * category radio buttons, the tag grid of the checked category, the tag screen with its paged item
 * list, and the keyword screen with its hot words. Each test first calls openSearchTab, which sets
 * the home and search fields that the helpers read, so categories, tags and rows work only after
 * that call. Loading is asynchronous, so each count is polled with waitFor before it is asserted.
 */
package com.galbenex.chaobaida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galbenex.chaobaida.activity.CategoryActivity;
import com.galbenex.chaobaida.activity.HomeActivity;
import com.galbenex.chaobaida.activity.SearchActivity;
import com.galbenex.chaobaida.widget.MyMultiColumnListView;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 搜衣: categories and tags, a tag's items, and the keyword search. */
public class SearchTest extends AppTest {
	/**
	 * Set by openSearchTab for each test; the intents that the search tab starts are read from its
	 * shadow.
	 */
	private HomeActivity home;
	/**
	 * Root view of the fragment at HomeActivity.mFragments[1], the one behind the second indicator
	 * tab; every helper looks up its views here, so it stays null until openSearchTab runs.
	 */
	private View search;

	private void openSearchTab() {
		// setup() takes the activity through create, start and resume, so its fragments have views
		// before the tab is clicked.
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		((ViewGroup) ((ViewGroup) home.findViewById(R.id.indicator)).getChildAt(0)).getChildAt(1).performClick();
		search = HomeActivity.mFragments[1].getView();
	}

	private RadioGroup categories() {
		return search.findViewById(R.id.rd_category);
	}

	/**
	 * Builds every cell of the right-hand grid with getView instead of reading the laid-out
	 * children, so cells off screen are counted too; the texts of all cells are joined in order.
	 */
	private List<String> tags() {
		GridView grid = search.findViewById(R.id.grid_right);
		List<String> names = new ArrayList<String>();
		// The adapter check is made on each round, so a grid with no adapter yet ends the loop at
		// once and gives an empty list.
		for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++)
			names.addAll(texts(grid.getAdapter().getView(i, null, grid)));
		return names;
	}

	/**
	 * The adapter count of a ListView with headers includes its header and footer views, so both
	 * are subtracted; for example, one header, one footer and an adapter count of 7 give 5 rows. A
	 * list with no adapter counts as 0.
	 */
	private static int rows(CategoryActivity activity) {
		MyMultiColumnListView list = activity.findViewById(R.id.list);
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void categoriesAndTheirTags() {
		openSearchTab();
		// The categories arrive asynchronously, so the test waits until all four buttons exist
		// before it reads any of them.
		waitFor(() -> categories().getChildCount() == 4);
		assertEquals("上衣", ((RadioButton) categories().getChildAt(0)).getText());
		assertTrue(((RadioButton) categories().getChildAt(0)).isChecked());
		assertEquals(List.of("全部", "T恤", "卫衣", "衬衫"), tags());
		// 鞋包 has no picture, so no 全部 tag
		categories().check(3);
		// RadioGroup.check takes a view id, so check(3) picks the fourth button only because the
		// buttons' ids equal their positions; the grid then shows the tags of that category.
		assertEquals(List.of("单鞋", "双肩包"), tags());
	}

	@Test
	public void newerServerVersionRebuildsTheCachedCategories() {
		// commit() writes synchronously, so the cached answer under searchInfoNew, with version 1,
		// is stored before the activity reads the preferences.
		RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putString("searchInfoNew", "{\"code\":200,\"version\":1,\"data\":[{\"category\":\"旧分类\",\"appCid\":\"9\","
						+ "\"tid\":-1,\"tags\":[{\"name\":\"旧标签\",\"tid\":9,\"picUrl\":\"\",\"appCid\":\"9\"}]}]}")
				.commit();
		openSearchTab();
		// Read straight after setup, with no wait, so the cached category has to be shown before
		// any answer from the network.
		assertEquals("旧分类", ((RadioButton) categories().getChildAt(0)).getText());
		// The answer from the backend then has to replace the cache completely: four buttons, the
		// first checked, and its tags rebuilt.
		waitFor(() -> categories().getChildCount() == 4);
		assertEquals("上衣", ((RadioButton) categories().getChildAt(0)).getText());
		assertTrue(((RadioButton) categories().getChildAt(0)).isChecked());
		assertEquals(List.of("全部", "T恤", "卫衣", "衬衫"), tags());
	}

	@Test
	public void firstFailureWithNothingCachedShowsReload() throws Exception {
		// dataCopy gives a data folder that this test may change; renaming tags.json leaves the
		// tags request with nothing to answer while nothing is cached.
		File data = dataCopy();
		new File(data, "tags.json").renameTo(new File(data, "tags.off"));
		withData(data, () -> {
			openSearchTab();
			View noData = search.findViewById(R.id.search_nodata);
			waitFor(() -> noData.getVisibility() == View.VISIBLE);
			// The file is put back before reload is tapped, so the second request finds it and the
			// four categories appear.
			new File(data, "tags.off").renameTo(new File(data, "tags.json"));
			noData.findViewById(R.id.reload).performClick();
			waitFor(() -> categories().getChildCount() == 4);
			assertEquals(View.GONE, noData.getVisibility());
		});
	}

	@Test
	public void tagTapListsItsItemsPageByPage() throws Exception {
		openSearchTab();
		waitFor(() -> categories().getChildCount() == 4);
		// Index 1 is the second category, 裙子 according to the comment below.
		categories().check(1);
		// 裙子 → 全部: 15 items, a page of 10 and a short one
		GridView grid = search.findViewById(R.id.grid_right);
		// Tapping the picture of cell 0 starts CategoryActivity. Robolectric only records started
		// intents, so the intent is taken from the home shadow and the activity is opened by hand.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_category).performClick();
		Intent toTag = shadowOf(home).getNextStartedActivity();
		CategoryActivity category = open(CategoryActivity.class, toTag);
		assertEquals("全部", ((android.widget.TextView) category.findViewById(R.id.title_bar)).getText());
		// The first page holds 10 of the 15 items, two a row, so it fills 5 rows.
		waitFor(() -> rows(category) == 5);
		MyMultiColumnListView list = category.findViewById(R.id.list);
		// Selecting the last adapter position scrolls to the end, which asks for the next page;
		// idling the main looper runs the scroll callbacks.
		list.setSelection(list.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// All 15 items in two columns make 8 rows, the last holding one item.
		waitFor(() -> rows(category) == 8);
		waitFor(() -> texts(list).contains("已经木有了~"));
		// a failed first page ends the loading
		offline(() -> {
			// The same intent, opened again while offline, makes the first page fail. The toast
			// and the hidden loading view show that the failure path ran to its end.
			CategoryActivity failed = open(CategoryActivity.class, toTag);
			waitFor(() -> "网络错误，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(View.GONE, failed.findViewById(R.id.ll_shopping_loading).getVisibility());
		});
	}

	@Test
	public void keywordSearchAndHotWords() throws Exception {
		openSearchTab();
		waitFor(() -> categories().getChildCount() == 4);
		search.findViewById(R.id.go_search).performClick();
		SearchActivity box = open(SearchActivity.class, shadowOf(home).getNextStartedActivity());
		GridView hot = box.findViewById(R.id.hot_word);
		// The hot word grid is filled as soon as the keyword screen opens, with six words.
		assertEquals(6, hot.getAdapter().getCount());

		EditText keyword = box.findViewById(R.id.et_search);
		// the user types into the box: it has the focus (the host tracks focus itself)
		shadowOf(box).setCurrentFocus(keyword);
		keyword.setText("牛仔");
		// The search button starts a CategoryActivity for the typed keyword, taken from the shadow
		// of the keyword screen.
		box.findViewById(R.id.btn_search).performClick();
		CategoryActivity found = open(CategoryActivity.class, shadowOf(box).getNextStartedActivity());
		waitFor(() -> rows(found) == 2);
		assertTrue(texts(found.findViewById(R.id.list)).contains("￥144.00"));
		// The keyword statistic is sent in the background, so the test polls for it; it is stored
		// URL-encoded, hence the comparison with URLEncoder.encode.
		waitFor(() -> backend.records("/mobileapp/stat/insert_keyword").stream()
				.anyMatch(r -> URLEncoder.encode("牛仔").equals(r.get("keyword"))));

		// no match: the no-result picture, then other items
		keyword.setText("泳衣");
		// Enter on the keyword box starts a search just as the button does.
		keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		CategoryActivity none = open(CategoryActivity.class, shadowOf(box).getNextStartedActivity());
		waitFor(() -> rows(none) == 5);
		MyMultiColumnListView list = none.findViewById(R.id.list);
		// The one header is the no-result picture, found by the next assertion through the
		// resource it was created from, exactly once.
		assertEquals(1, list.getHeaderViewsCount());
		assertTrue(findAll(list, v -> v instanceof ImageView && ((ImageView) v).getDrawable() != null
				&& shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == R.drawable.img_no_result).size() == 1);

		// a hot word searches itself
		hot.getAdapter().getView(0, null, hot).findViewById(R.id.tv_hot).performClick();
		CategoryActivity dresses = open(CategoryActivity.class, shadowOf(box).getNextStartedActivity());
		// Tapping hot word 0 starts a search that gives 5 rows.
		waitFor(() -> rows(dresses) == 5);
	}
}
