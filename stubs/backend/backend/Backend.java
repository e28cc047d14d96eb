/*
 * Unlike the real servers, one local HTTP server answers for every host, keeps users, coins,
 * sign-ins and posted records only in memory for the life of this object, and rereads most of its
 * data files on each request; users.json is read once, at construction.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The replacement of the app's backend servers (www.shop.example, api.shop.example,
 * api.stylestore.example, stats.example and the image hosts). It is an HTTP proxy on 127.0.0.1:
 * the app keeps its fixed addresses and reaches it through the JVM settings http.proxyHost and
 * http.proxyPort, which {@link #useAsProxy()} sets. Answers are computed from the JSON data files
 * of a folder (stubs/data, or the one the system property backend.data names), read at each
 * request, and from what earlier requests stored: users, coins, sign-ins, feedback and the
 * statistics the app reports.
 */
public class Backend {
	private static final int SIGN_IN_COINS = 20;

	private final File data;
	private final HttpServer server;
	/** Users by _id, seeded from users.json. */
	private final Map<String, JSONObject> users = new LinkedHashMap<>();
	/** What the app posted to the stats host and the feedback path: path, then one record a call. */
	private final Map<String, List<Map<String, String>>> records = new HashMap<>();
	private int nextUser = 1;

	public Backend(File data) throws IOException, JSONException {
		this.data = data;
		JSONArray seeded = new JSONArray(read("users.json"));
		for (int i = 0; i < seeded.length(); i++)
			users.put(seeded.getJSONObject(i).getString("_id"), seeded.getJSONObject(i));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts a backend on the data folder that the system property backend.data names. */
	public static Backend start() throws IOException, JSONException {
		return new Backend(new File(System.getProperty("backend.data", "stubs/data")));
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** Points every plain HTTP connection of this JVM at this backend. */
	public Backend useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	/** The records stored for a path, such as "/mobileapp/stat/insert_keyword". */
	public synchronized List<Map<String, String>> records(String path) {
		return new ArrayList<>(records.getOrDefault(path, Collections.emptyList()));
	}

	public synchronized JSONObject user(String id) {
		return users.get(id);
	}

	private String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			URI uri = exchange.getRequestURI();
			Map<String, String> params = parse(uri.getRawQuery());
			byte[] body = readAll(exchange.getRequestBody());
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded"))
				params.putAll(parse(new String(body, StandardCharsets.UTF_8)));
			Object answer;
			synchronized (this) {
				answer = answer(uri.getHost() == null ? "" : uri.getHost(), uri.getPath(), params,
						new String(body, StandardCharsets.UTF_8));
			}
			if (answer == null) {
				send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} else if (answer instanceof byte[]) {
				send(exchange, 200, "image/png", (byte[]) answer);
			} else if (answer instanceof Page) {
				send(exchange, 200, "text/html; charset=utf-8",
						answer.toString().getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 200, "application/json; charset=utf-8",
						answer.toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private Object answer(String host, String path, Map<String, String> p, String body)
			throws IOException, JSONException {
		// Every picture address, by its suffix or by a host starting with "img", gets a generated
		// single-colour 48×48 PNG instead of a real image.
		if (path.matches(".*\\.(jpg|jpeg|png|gif)$") || host.startsWith("img"))
			return picture(host + path);
		switch (path) {
		case "/api/config/getBanner": {
			JSONObject banner = new JSONObject(read("banner.json"));
			return new JSONObject().put("code", 200).put("data", banner);
		}
		case "/api/config/getSearchTags": {
			JSONObject tags = new JSONObject(read("tags.json"));
			return new JSONObject().put("code", 200).put("version", tags.getInt("version"))
					.put("data", tags.getJSONArray("categories"))
					.put("hotsearch", new JSONObject().put("word", tags.getJSONArray("hotsearch")));
		}
		case "/api/items/getItems":
			return items(p);
		case "/api/items/getItemsByKeyword":
			return itemsByKeyword(p);
		case "/qz/shb_mobile/get_share_info":
			return new JSONObject().put("code", 200)
					.put("data", new JSONObject().put("shareinfo", new JSONArray(read("share.json"))));
		case "/qz/shb_mobile/get_nail_info":
			return versioned("nail.json", "nailinfo");
		case "/qz/shb_mobile/get_faq_info":
			return versioned("faq.json", "faq");
		case "/qz/shb_mobile/get_feedback_info":
			return versioned("feedback.json", "fb");
		case "/mobileapp/feedback":
			record(path, jsonFields(body));
			return new JSONObject().put("code", "200");
		case "/mobileapp/getUserInfo":
			return users.containsKey(p.get("_id")) ? new JSONObject().put("code", 200)
					.put("data", userInfo(users.get(p.get("_id")))) : null;
		case "/mobileapp/checkThirdReg":
			return checkThirdReg(p);
		case "/mobileapp/getsignupmessage":
			return signUp(p);
		case "/mobileapp/getcoins": {
			JSONObject user = users.get(p.get("_id"));
			if (user == null)
				return null;
			user.put("coins", user.getInt("coins") + Integer.parseInt(p.get("coins")));
			return new JSONObject().put("code", 200).put("coins", user.getInt("coins"));
		}
		case "/mobileapp/signin":
			return signIn(p.get("_id"));
		case "/mobileapp/activitysetting":
			return new JSONObject(read("activity.json"));
		case "/mobileapp/version":
			return new JSONObject(read("version.json"));
		case "/mobileapp/stat/save_did":
		case "/mobileapp/stat/insert_cbdstat":
		case "/mobileapp/stat/insert_keyword":
			record(path, p);
			return new JSONObject().put("code", 200);
		default:
			if (path.endsWith(".apk"))
				return Files.readAllBytes(new File(data, "package.apk").toPath());
			if (path.isEmpty() || path.equals("/") || path.endsWith(".html") || path.equals("/qz/statics/jump"))
				return new Page(host + path);
			return null;
		}
	}

	private JSONObject versioned(String file, String key) throws IOException, JSONException {
		JSONObject json = new JSONObject(read(file));
		return new JSONObject().put("code", 200).put("version", json.getInt("version"))
				.put("data", new JSONObject().put(key, json.get(key)));
	}

	/** The items of a category (appCids) and tag (tags), one page (limit, skip). */
	private JSONObject items(Map<String, String> p) throws IOException, JSONException {
		JSONArray all = new JSONArray(read("items.json"));
		List<JSONObject> found = new ArrayList<>();
		List<String> cids = p.containsKey("appCids") ? List.of(p.get("appCids").split(",")) : null;
		for (int i = 0; i < all.length(); i++) {
			JSONObject item = all.getJSONObject(i);
			if (cids != null && !cids.contains(item.getString("appCid")))
				continue;
			if (p.containsKey("tags") && !hasTag(item, Integer.parseInt(p.get("tags"))))
				continue;
			found.add(item);
		}
		return new JSONObject().put("code", 200).put("data", page(found, p));
	}

	private static boolean hasTag(JSONObject item, int tid) throws JSONException {
		JSONArray tags = item.getJSONArray("tags");
		for (int i = 0; i < tags.length(); i++)
			if (tags.getInt(i) == tid)
				return true;
		return false;
	}

	/** Items whose title holds the keyword; code 1 with other items when none does (or type=1). */
	private JSONObject itemsByKeyword(Map<String, String> p) throws IOException, JSONException {
		JSONArray all = new JSONArray(read("items.json"));
		List<JSONObject> found = new ArrayList<>(), others = new ArrayList<>();
		String keyword = p.getOrDefault("keyword", "");
		for (int i = 0; i < all.length(); i++) {
			JSONObject item = all.getJSONObject(i);
			(!keyword.isEmpty() && item.getString("title").contains(keyword) ? found : others).add(item);
		}
		boolean noMatch = found.isEmpty() || "1".equals(p.get("type"));
		return new JSONObject().put("code", noMatch ? 1 : 200).put("data", page(noMatch ? others : found, p));
	}

	private static JSONArray page(List<JSONObject> items, Map<String, String> p) {
		int limit = Integer.parseInt(p.getOrDefault("limit", "10"));
		int skip = Integer.parseInt(p.getOrDefault("skip", "0"));
		JSONArray page = new JSONArray();
		for (int i = skip; i < Math.min(items.size(), skip + limit); i++)
			page.put(items.get(i));
		return page;
	}

	private JSONObject findAccount(String pf, String uid) throws JSONException {
		for (JSONObject user : users.values())
			if (pf.equals(user.getString("pf")) && uid.equals(user.getJSONObject(pf).getString("uid")))
				return user;
		return null;
	}

	/** Is this social account registered? Answers with the stored user, or the account as sent. */
	private JSONObject checkThirdReg(Map<String, String> p) throws JSONException {
		String pf = p.get("pf");
		JSONObject account = new JSONObject(p.get(pf));
		JSONObject user = findAccount(pf, account.getString("uid"));
		if (user != null)
			return new JSONObject().put("isReg", true).put("data", user);
		return new JSONObject().put("isReg", false)
				.put("data", new JSONObject().put("pf", pf).put(pf, account));
	}

	/** Registers a social account: code 1 when the name or phone is taken, else 0 and the user. */
	private JSONObject signUp(Map<String, String> p) throws JSONException {
		String pf = p.get("pftype");
		JSONObject account = new JSONObject(p.get("pf")).getJSONObject(pf);
		String name = p.get("name"), phone = p.get("username");
		for (JSONObject user : users.values()) {
			boolean nameTaken = !"null".equals(name) && name.equals(user.optString("name"));
			boolean phoneTaken = !"null".equals(phone) && phone.equals(user.optString("username"));
			if (nameTaken || phoneTaken)
				return new JSONObject().put("code", 1).put("info", "用户名或者手机号已经存在");
		}
		JSONObject user = findAccount(pf, account.getString("uid"));
		if (user == null) {
			String id;
			do {
				id = "u" + nextUser++;
			} while (users.containsKey(id));
			user = new JSONObject().put("_id", id).put("money", 0).put("coins", 0).put("pf", pf)
					.put(pf, account);
			users.put(id, user);
		}
		user.put("name", name).put("username", phone).put("password", p.get("password"));
		return new JSONObject().put("code", 0).put("data", user);
	}

	private static JSONObject userInfo(JSONObject user) throws JSONException {
		JSONObject account = user.getJSONObject(user.getString("pf"));
		return new JSONObject().put("_id", user.getString("_id")).put("money", user.getInt("money"))
				.put("coins", user.getInt("coins")).put("username", user.getString("username"))
				.put("data", new JSONObject().put("nick", account.getString("nick"))
						.put("icon", account.getString("icon")));
	}

	/** The daily sign-in: code 4 and the coins the first time a day, code 3 after that. */
	private JSONObject signIn(String id) throws JSONException {
		JSONObject user = users.get(id);
		if (user == null)
			return new JSONObject().put("code", 1).put("info", "用户不存在").put("coins", 0);
		String today = LocalDate.now().toString();
		if (today.equals(user.optString("signedIn")))
			return new JSONObject().put("code", 3).put("info", "今天已经签到过了，明天再来吧")
					.put("coins", user.getInt("coins"));
		user.put("signedIn", today).put("coins", user.getInt("coins") + SIGN_IN_COINS);
		return new JSONObject().put("code", 4).put("info", "签到成功，奖励" + SIGN_IN_COINS + "个金币")
				.put("coins", user.getInt("coins"));
	}

	private void record(String path, Map<String, String> fields) {
		records.computeIfAbsent(path, k -> new ArrayList<>()).add(fields);
	}

	private static Map<String, String> jsonFields(String body) throws JSONException {
		JSONObject json = new JSONObject(body);
		Map<String, String> fields = new LinkedHashMap<>();
		for (java.util.Iterator<String> keys = json.keys(); keys.hasNext();) {
			String key = keys.next();
			fields.put(key, String.valueOf(json.get(key)));
		}
		return fields;
	}

	private static Map<String, String> parse(String query) {
		Map<String, String> params = new LinkedHashMap<>();
		if (query != null)
			for (NameValuePair pair : URLEncodedUtils.parse(query, StandardCharsets.UTF_8))
				params.put(pair.getName(), pair.getValue() == null ? "" : pair.getValue());
		return params;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body)
			throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** A small PNG of one colour, taken from the address, so that pictures differ. */
	private static byte[] picture(String address) throws IOException {
		BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		int[] pixels = new int[48 * 48];
		// The colour is the address hash with 0x404040 OR-ed in, so each of the red, green and
		// blue bytes is at least 0x40 and the same address always gives the same colour.
		Arrays.fill(pixels, address.hashCode() | 0x404040);
		image.setRGB(0, 0, 48, 48, pixels, 0, 48);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	/** A plain page for the web screens. */
	private static class Page {
		private final String address;

		Page(String address) {
			this.address = address;
		}

		@Override
		public String toString() {
			return "<html><head><title>潮百搭</title></head><body><h1>潮百搭</h1><p>" + address
					+ "</p></body></html>";
		}
	}
}
