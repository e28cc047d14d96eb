/*
 * Checks how ItemEngineImpl turns a JSON reply with a results array into ItemInfo records,
 * including the choice of size, link and stat flag.
 */
package com.galbenex.chaobaida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galbenex.chaobaida.bean.ItemInfo;
import com.galbenex.chaobaida.engine.impl.ItemEngineImpl;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ItemEngineImpl: item responses into ItemInfo records. */
@RunWith(RobolectricTestRunner.class)
public class ItemEngineTest {

	private static String item(String id, String more) {
		return "{\"_id\":\"" + id + "\",\"title\":\"T" + id + "\",\"iid\":\"i" + id + "\",\"sName\":\"S\",\"iPrice\":\"9.90\","
				+ "\"pUrl\":\"http://p/" + id + "\"" + more + "}";
	}

	@Test
	public void parsesSizesLinksStatAndPictures() {
		// Item 1 has pic_size and only the galbenex link. Item 2 has no pic_size, so its width is
		// -1; it has both links, where galbenex2022 wins, and a uPic that replaces pUrl. klg_stat
		// true sets isStat.
		List<ItemInfo> items = ItemEngineImpl.getInstance().getItemInfo("{\"klg_stat\":true,\"results\":["
				+ item("1", ",\"pic_size\":{\"w\":400,\"h\":600},\"cps\":{\"galbenex\":\"http://a/1\"}") + ","
				+ item("2", ",\"cps\":{\"galbenex\":\"http://a/2\",\"galbenex2022\":\"http://b/2\"},\"uPic\":\"http://u/2\"")
				+ "]}");
		assertEquals(2, items.size());
		assertEquals(400, items.get(0).width);
		assertEquals(600, items.get(0).height);
		assertEquals("http://a/1", items.get(0).cUrl);
		assertEquals("http://p/1", items.get(0).pUrl);
		assertTrue(items.get(0).isStat);
		assertEquals(-1, items.get(1).width);
		assertEquals("http://b/2", items.get(1).cUrl);
		assertEquals("http://u/2", items.get(1).pUrl);
	}

	@Test
	public void appLinkWinsWhenAskedAndStatKeepsItsDefault() {
		// With cps_app true the galbenex2022_origin link beats galbenex2022; with no klg_stat
		// isStat stays false, and a null reply yields null.
		List<ItemInfo> items = ItemEngineImpl.getInstance().getItemInfo("{\"cps_app\":true,\"results\":["
				+ item("3", ",\"cps\":{\"galbenex2022\":\"http://b/3\",\"galbenex2022_origin\":\"http://o/3\"}") + "]}");
		assertEquals("http://o/3", items.get(0).cUrl);
		assertFalse(items.get(0).isStat);
		assertNull(ItemEngineImpl.getInstance().getItemInfo(null));
	}
}
