/*
 * Covers the remaining screens and dialogs through their views and the stub backend. These are
 * feedback validation and posting, FAQ caching and picture fetching, and the share texts of
 * PKActivity and ExchangeCoinsActivity with and without server texts. It also covers the screens
 * that take item extras and the PKPopup and PopUpView dialogs. Shares are checked through the
 * ShareSDK log tag, posts through backend records, and messages through the latest toast.
 */
package com.galbenex.chaobaida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbenex.chaobaida.activity.ExchangeCoinsActivity;
import com.galbenex.chaobaida.activity.ExchangeCoinsAvtivity;
import com.galbenex.chaobaida.activity.FAQActivity;
import com.galbenex.chaobaida.activity.FeedbackActivity;
import com.galbenex.chaobaida.activity.HomeActivity;
import com.galbenex.chaobaida.activity.PKActivity;
import com.galbenex.chaobaida.activity.ShoppingActiviy;
import com.galbenex.chaobaida.activity.ShoppingActivity;
import com.galbenex.chaobaida.activity.TBActivity;
import com.galbenex.chaobaida.bean.ItemInfo;
import com.galbenex.chaobaida.widget.PKPopup;
import com.galbenex.chaobaida.widget.PopUpView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.net.URLEncoder;
import java.util.Map;
import java.util.stream.IntStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The other screens: feedback, FAQ, 女生必测, 兑换美衣, the other versions' screens, the dialogs. */
public class ScreensTest extends AppTest {

	private static <T extends Activity> T open(Class<T> type) {
		// The intent names type itself, so open's class check always passes here.
		return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	private static boolean shared(String text) {
		return ShadowLog.getLogsForTag("ShareSDK").stream().anyMatch(l -> l.msg.contains(text));
	}

	@Test
	public void feedbackNeedsEachFieldThenPostsAndTheNumberDials() {
		// the server's newer hints replace the kept ones
		app().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("feedback",
				"{\"version\":2,\"data\":{\"fb\":[\"旧一\",\"旧二\",\"旧三\"]}}").commit();
		// The kept feedback hints hold three entries at version 2; the server's newer reply leaves
		// two hint views, the first holding the greeting.
		FeedbackActivity feedback = open(FeedbackActivity.class);
		LinearLayout hints = feedback.findViewById(R.id.ll_items);
		waitFor(() -> hints.getChildCount() == 2);
		assertEquals("亲，有什么想对潮小编说的吗？", texts(hints).get(0));
		EditText content = feedback.findViewById(R.id.et_content);
		EditText number = feedback.findViewById(R.id.et_number);
		EditText qq = feedback.findViewById(R.id.et_qq_number);
		// Each row is content, phone, QQ and the expected toast. The fields are checked in that
		// order and each row fills one more, with 12345 rejected as a phone number.
		String[][] steps = { { "", "", "", "请填写反馈内容" }, { "好用", "", "", "请填写手机号码，方便潮小编联系通知你哦" },
				{ "好用", "12345", "", "手机号码格式不对喔" }, { "好用", "13812345678", "", "请填写QQ，方便小编联系你" } };
		for (String[] step : steps) {
			content.setText(step[0]);
			number.setText(step[1]);
			qq.setText(step[2]);
			feedback.findViewById(R.id.rl_feedback_send).performClick();
			assertEquals(step[3], ShadowToast.getTextOfLatestToast());
		}
		// With QQ filled the post goes out; the last feedback record must carry all three fields,
		// and the content box is emptied.
		qq.setText("10001");
		feedback.findViewById(R.id.rl_feedback_send).performClick();
		waitFor(() -> "发送成功,谢谢你的建议".equals(ShadowToast.getTextOfLatestToast()));
		java.util.List<Map<String, String>> all = backend.records("/mobileapp/feedback");
		Map<String, String> posted = all.get(all.size() - 1);
		assertEquals("好用", posted.get("content"));
		assertEquals("13812345678", posted.get("tel"));
		assertEquals("10001", posted.get("qq"));
		assertEquals("", content.getText().toString());

		// The phone number opens the dialler with ACTION_DIAL rather than placing a call.
		feedback.findViewById(R.id.tv_phone_num).performClick();
		Intent dial = shadowOf(feedback).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000000", dial.getDataString());
	}

	@Test
	public void faqShowsAnswersAndKeepsThemForNextTime() throws Exception {
		// with nothing kept, a failed request ends the loading
		offline(() -> {
			// Offline with no kept answers, the network error toast appears and the loading view
			// is hidden.
			FAQActivity failed = open(FAQActivity.class);
			waitFor(() -> "网络错误，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(View.GONE, failed.findViewById(R.id.ll_shopping_loading).getVisibility());
		});
		FAQActivity faq = open(FAQActivity.class);
		LinearLayout list = faq.findViewById(R.id.ll_faq);
		// The stub holds three entries; each entry's first visible text is the question and the
		// second is the answer.
		waitFor(() -> list.getChildCount() == 3);
		assertEquals("金币有什么用？", texts(list.getChildAt(0)).get(0));
		assertEquals("金币可以在兑换美衣里换美衣哦~", texts(list.getChildAt(0)).get(1));
		// the next visit shows the kept answers before the server replies
		FAQActivity again = open(FAQActivity.class);
		// Checked right after opening, with no wait, so the count can only come from the kept
		// answers.
		assertEquals(3, ((LinearLayout) again.findViewById(R.id.ll_faq)).getChildCount());
		// each picture in the answers is fetched
		File data = dataCopy();
		// Three numbered img tags in one answer are served at version 2 from a data copy; the test
		// passes once the image loader's disk cache holds all three URLs.
		String picture = "<img src='http://img.shop.example/faq/%d.png'>";
		write(data, "faq.json", "{\"version\":2,\"faq\":[{\"q\":\"图\",\"a\":\""
				+ String.format(picture + picture + picture, 1, 2, 3) + "\"}]}");
		withData(data, () -> {
			open(FAQActivity.class);
			waitFor(() -> IntStream.rangeClosed(1, 3).allMatch(i -> ImageLoader.getInstance().getDiskCache()
					.get(String.format("http://img.shop.example/faq/%d.png", i)) != null));
		});
	}

	@Test
	public void pkAndExchangeShareTheServerTextsOrTheBuiltInOnes() {
		// The share texts must be loaded first; the test then checks PKActivity's page and both
		// screens' share texts from the server.
		waitFor(() -> app().shareInfos != null);
		PKActivity pk = open(PKActivity.class);
		assertEquals("http://www.app.example/static/act/activity.html",
				shadowOf((WebView) pk.findViewById(R.id.wv_content)).getLastLoadedUrl());
		pk.findViewById(R.id.btn_share).performClick();
		assertTrue(shared("女生必测：你是哪种美女？"));
		ExchangeCoinsActivity exchange = open(ExchangeCoinsActivity.class);
		assertEquals("兑换美衣", ((TextView) exchange.findViewById(R.id.title_bar)).getText());
		exchange.findViewById(R.id.btn_share).performClick();
		assertTrue(shared("我抢先参加了免费换美衣活动，你行你上！ http://www.shop.example/static/getcoins.html"));

		// Without server texts each screen falls back to its built-in text, and the two texts'
		// jump links have different hosts.
		app().shareInfos = null;
		pk.findViewById(R.id.btn_share).performClick();
		assertTrue(shared("http://www.app.example/qz/statics/jump"));
		exchange.findViewById(R.id.btn_share).performClick();
		assertTrue(shared("http://www.stylesite.example/qz/statics/jump"));
	}

	@Test
	public void otherVersionsScreensOpenWithTheirExtras() throws Exception {
		// ShoppingActivity takes an ItemInfo and loads the jump page with the encoded cUrl and the
		// iid; its share text is the app name followed by cUrl.
		ItemInfo item = new ItemInfo();
		item.cUrl = "http://item.shop.example/i?id=7";
		item.iid = "7";
		item.title = "碎花连衣裙";
		item.isStat = true;
		ShoppingActivity shopping = open(ShoppingActivity.class,
				new Intent(app(), ShoppingActivity.class).putExtra("item", item));
		String page = shadowOf((WebView) shopping.findViewById(R.id.wv_content)).getLastLoadedUrl();
		assertTrue(page, page.startsWith("http://www.shop.example/qz/statics/jump?url="
				+ URLEncoder.encode(item.cUrl, "utf-8") + "&iid=7"));
		shopping.findViewById(R.id.btn_share).performClick();
		assertTrue(shared("潮百搭 " + item.cUrl));

		// ShoppingActiviy takes the link, iid and stat flag as separate extras and loads a jump
		// page on another host.
		ShoppingActiviy old = open(ShoppingActiviy.class, new Intent(app(), ShoppingActiviy.class)
				.putExtra("TAOBAO", item.cUrl).putExtra("iid", "7").putExtra("isStat", true));
		page = shadowOf((WebView) old.findViewById(R.id.wv_content)).getLastLoadedUrl();
		assertTrue(page, page.startsWith("http://www.app-portal.example/qz/statics/jump?url="));

		TBActivity tb = open(TBActivity.class, new Intent(app(), TBActivity.class)
				.putExtra("baseurl", "http://www.shop.example/static/tb.html").putExtra("title", "淘宝"));
		WebView web = tb.findViewById(R.id.tb_web);
		assertEquals("http://www.shop.example/static/tb.html", shadowOf(web).getLastLoadedUrl());
		assertEquals("淘宝", ((TextView) tb.findViewById(R.id.title_bar)).getText());
		// With web history, the back key steps the WebView back once instead of finishing the
		// screen.
		shadowOf(web).setCanGoBack(true);
		tb.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(tb.isFinishing());

		ExchangeCoinsAvtivity titled = open(ExchangeCoinsAvtivity.class);
		// The left title button finishes ExchangeCoinsAvtivity.
		titled.findViewById(R.id.left_btn).performClick();
		assertTrue(titled.isFinishing());
	}

	@Test
	public void dialogsOpenWithTheirLayouts() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		PKPopup pk = new PKPopup(home);
		pk.show();
		// The play button starts PKActivity, closes the popup and stores isPk as false; the read
		// uses true as its default, so the check fails if the key was never written.
		pk.findViewById(R.id.btn_gotoplay).performClick();
		assertEquals(PKActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertFalse(pk.isShowing());
		assertFalse(home.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("isPk", true));

		PopUpView popup = new PopUpView(home, R.style.MyDialog);
		popup.show();
		EditText content = popup.findViewById(R.id.et_content);
		// Text typed into the popup is sent as feedback; the popup closes once the post is done,
		// and the backend must hold a record with that content.
		content.requestFocus();
		content.setText("想要更多美甲");
		popup.findViewById(R.id.btn_send).performClick();
		waitFor(() -> !popup.isShowing());
		assertTrue(backend.records("/mobileapp/feedback").stream().anyMatch(r -> "想要更多美甲".equals(r.get("content"))));
	}
}
