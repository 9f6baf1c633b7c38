/*
 * Stand-in for the novel site's HTTP API server, which cannot be had. A small server on loopback
 * that answers every method the app calls in the envelope {"err_code":..,"err_msg":..,
 * "response":..} and does the work on state it keeps: users and their coins, favourites, the
 * daily punch, orders, and one book, the app's bundled book (read from src/main/assets) with
 * VIP chapters made from stubs/data/vip_chapters.txt. Billing is not rebuilt: every pay order is
 * recorded unpaid and nothing here credits coins.
 */
package cn.xs8.stubs;

import cn.xs8.app.content.BeanParent;
import cn.xs8.app.utils.MD5util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public class ApiServer {
	/** Coins one VIP chapter costs. */
	public static final int CHAPTER_PRICE = 5;
	/** VIP chapters of the book: two groups of 30 and a remainder of 5. */
	static final int VIP_CHAPTERS = 65;
	static final int GROUP = 30;
	static final int PUNCH_POINTS = 10;

	public static class User {
		public String uid;
		public String username;
		String password;
		String mobile;
		String avatar;
		public int coin;
		public final Set<String> bought = new HashSet<>();
		final Map<String, List<Map<String, Object>>> favorites = new LinkedHashMap<>();
	}

	public final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, String> outsites = new HashMap<>();
	public final Map<String, String> datelines = new HashMap<>();
	final Map<String, Long> punchDays = new HashMap<>();
	final Map<String, Integer> points = new HashMap<>();
	public final Map<String, String> orders = new LinkedHashMap<>();
	public final List<String> comments = new ArrayList<>();
	public final List<String> feedback = new ArrayList<>();

	final JSONObject book;
	final String bid;
	final List<Map<String, Object>> catalogue = new ArrayList<>();
	final Map<String, Map<String, Object>> chapters = new HashMap<>();
	final byte[] cover;
	HttpServer server;
	String base;

	public ApiServer(File projectDir) throws IOException {
		File inner = new File(projectDir, "src/main/assets/inner_book");
		book = JSON.parseObject(read(new File(inner, "free_bookinfo.txt")));
		bid = book.getString("bid");
		datelines.put(bid, "1700000000");
		for (Object o : JSON.parseArray(read(new File(inner, "free_catalogues.txt")))) {
			JSONObject entry = (JSONObject) o;
			String tid = entry.getString("tid");
			catalogue.add(entry);
			chapters.put(tid, JSON.parseObject(read(new File(inner, "free/" + tid + ".txt"))).getJSONObject(tid));
		}
		List<String> lines = new ArrayList<>();
		for (String line : read(new File(projectDir, "stubs/data/vip_chapters.txt")).split("\n")) {
			if (!line.startsWith("#") && !line.trim().isEmpty()) {
				lines.add(line);
			}
		}
		for (int n = 1; n <= VIP_CHAPTERS; n++) {
			String tid = String.valueOf(200 + n);
			String title = "第" + (catalogue.size() + 1) + "章 VIP " + n;
			Map<String, Object> entry = new LinkedHashMap<>();
			entry.put("tid", tid);
			entry.put("title", title);
			entry.put("vip", true);
			catalogue.add(entry);
			Map<String, Object> chapter = new LinkedHashMap<>(entry);
			chapter.remove("vip");
			chapter.put("content", lines.get(n % lines.size()) + "\n" + lines.get((n + 1) % lines.size()) + "\n"
					+ lines.get((n + 2) % lines.size()));
			chapters.put(tid, chapter);
		}
		cover = Files.readAllBytes(new File(projectDir, "stubs/data/cover.png").toPath());
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/** Starts on a free loopback port and returns the base URL. */
	public String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", this::handle);
		server.start();
		base = "http://localhost:" + server.getAddress().getPort() + "/";
		return base;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] body;
		String type = "application/json; charset=utf-8";
		if (exchange.getRequestURI().getPath().startsWith("/cover/")) {
			body = cover;
			type = "image/png";
		} else {
			Map<String, String> p = new HashMap<>();
			parse(exchange.getRequestURI().getRawQuery(), p);
			parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
			Object reply;
			synchronized (this) {
				reply = call(p.getOrDefault("method", ""), p);
			}
			body = JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static void parse(String form, Map<String, String> into) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				into.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	private static Map<String, Object> ok(Object response) {
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("err_code", 0);
		r.put("err_msg", "");
		r.put("response", response);
		return r;
	}

	private static Map<String, Object> err(int code, String msg) {
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("err_code", code);
		r.put("err_msg", msg);
		r.put("response", "");
		return r;
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private Map<String, Object> userJson(User u) {
		return map("uid", u.uid, "username", u.username, "user_coin", String.valueOf(u.coin), "vip_level", "0",
				"client_auth", MD5util.getMD5(u.uid + u.username));
	}

	private User byName(String username) {
		for (User u : users.values()) {
			if (u.username.equals(username)) {
				return u;
			}
		}
		return null;
	}

	private User create(String username, String password) {
		User u = new User();
		u.uid = String.valueOf(10001 + users.size());
		u.username = username.isEmpty() ? "xs8_" + u.uid : username;
		u.password = password;
		users.put(u.uid, u);
		return u;
	}

	private boolean isVip(String tid) {
		Object vip = chapters.containsKey(tid) ? catalogueEntry(tid).get("vip") : null;
		return Boolean.TRUE.equals(vip);
	}

	private Map<String, Object> catalogueEntry(String tid) {
		for (Map<String, Object> entry : catalogue) {
			if (tid.equals(entry.get("tid"))) {
				return entry;
			}
		}
		return null;
	}

	/** The VIP tids of the group of 30 that starts at tid; the last group takes the remainder. */
	private List<String> volume(String tid) {
		List<String> vip = new ArrayList<>();
		for (Map<String, Object> entry : catalogue) {
			if (Boolean.TRUE.equals(entry.get("vip"))) {
				vip.add((String) entry.get("tid"));
			}
		}
		int start = vip.indexOf(tid);
		if (start < 0) {
			return new ArrayList<>();
		}
		int end = vip.size() - (start + GROUP) < GROUP ? vip.size() : start + GROUP;
		return vip.subList(start, end);
	}

	/** The outside account's key: its site and its id, whose case does not count. */
	private static String outsite(Map<String, String> p) {
		return p.get("outsite") + ":" + String.valueOf(p.get("outsite_uid")).toLowerCase();
	}

	private String order(String kind, Map<String, String> p) {
		String id = kind + (orders.size() + 1);
		orders.put(id, "unpaid " + p.get("uid") + " " + p.get("money"));
		return id;
	}

	Object call(String method, Map<String, String> p) {
		User u = users.get(p.getOrDefault("uid", ""));
		boolean needsUser = method.startsWith("user.") && p.containsKey("uid") && !method.equals("user.bind_user") || method.equals("book.chapter.get.vip")
				|| method.equals("book.chapter.vip.order_volume");
		if (needsUser && u == null) {
			return err(BeanParent.CODE_USER_NULL_ONSER, BeanParent.MSG_USER_NULL_ONSER);
		}
		switch (method) {
		case "user.signup": {
			String name = p.getOrDefault("username", "");
			String password = p.getOrDefault("password", "");
			if (name.isEmpty()) {
				return err(BeanParent.CODE_USERNAME_NULL, BeanParent.MSG_USERNAME_NULL);
			}
			if (password.isEmpty()) {
				return err(BeanParent.CODE_PASSWORD_NULL, BeanParent.MSG_PASSWORD_NULL);
			}
			if (byName(name) != null) {
				return err(-1001, "用户名已存在");
			}
			return ok(userJson(create(name, MD5util.getMD5(password))));
		}
		case "user.login":
		case "user.bind_user": {
			User named = byName(p.getOrDefault("username", ""));
			if (named == null) {
				return err(BeanParent.CODE_USER_NULL_ONSER, BeanParent.MSG_USER_NULL_ONSER);
			}
			if (!named.password.equals(p.get("password"))) {
				return err(BeanParent.CODE_PASSWORD_ERR, BeanParent.MSG_PASSWORD_ERR);
			}
			if (method.equals("user.bind_user")) {
				outsites.put(outsite(p), named.uid);
			}
			return ok(userJson(named));
		}
		case "user.quick_signup": {
			String key = outsite(p);
			User known = users.get(outsites.getOrDefault(key, ""));
			if (known == null) {
				known = create(p.getOrDefault("username", ""), "");
				outsites.put(key, known.uid);
			}
			return ok(userJson(known));
		}
		case "user.outsite_login": {
			User known = users.get(outsites.getOrDefault(outsite(p), ""));
			return known == null ? err(BeanParent.CODE_USER_NULL_ONSER, BeanParent.MSG_USER_NULL_ONSER) : ok(userJson(known));
		}
		case "user.change_pass":
			if (!u.password.equals(MD5util.getMD5(p.getOrDefault("oldpassword", "")))) {
				return err(BeanParent.CODE_PASSWORD_ERR, BeanParent.MSG_PASSWORD_ERR);
			}
			u.password = MD5util.getMD5(p.getOrDefault("password", ""));
			return ok(map());
		case "user.upload_avatar":
			u.avatar = p.get("avatar");
			return ok(map());
		case "user.bind_mobile":
			u.mobile = p.get("mobile");
			return ok(map());
		case "user.get_mobile":
			return ok(map("mobile", u.mobile == null ? "" : u.mobile));
		case "user.coin":
			return ok(map("uid", u.uid, "user_coin", String.valueOf(u.coin)));
		case "user.get_alipay_user_info": {
			String code = p.getOrDefault("code", "");
			if (code.isEmpty()) {
				return err(-1006, "授权码不能为空");
			}
			return ok(map("access_token", MD5util.getMD5("at" + code), "refresh_token", MD5util.getMD5("rt" + code),
					"access_token_expires", "7200", "outsite", "alipay", "outsite_uid", "2088" + MD5util.getMD5(code).substring(0, 12)));
		}
		case "book.info":
			return bid.equals(p.get("bid")) ? ok(book) : err(-1100, "书籍不存在");
		case "book.checkupdate": {
			Map<String, Object> updates = new LinkedHashMap<>();
			for (String id : p.getOrDefault("bids", "").split(",")) {
				if (datelines.containsKey(id)) {
					updates.put(id, map("dateline", datelines.get(id)));
				}
			}
			return ok(updates);
		}
		case "book.chapter.list_v2":
			return bid.equals(p.get("bid")) ? ok(catalogue) : err(-1100, "书籍不存在");
		case "book.chapter.get":
		case "book.chapter.get.vip":
		case "book.pointpurchase": {
			Map<String, Object> found = new LinkedHashMap<>();
			String device = p.getOrDefault("device_id", "");
			for (String tid : p.getOrDefault("tids", "").split(",")) {
				if (!bid.equals(p.get("bid")) || !chapters.containsKey(tid)) {
					continue;
				}
				if (isVip(tid) && method.equals("book.chapter.get")) {
					continue;
				}
				if (isVip(tid) && method.equals("book.pointpurchase")) {
					int left = points.getOrDefault(device, 0);
					if (left < 1) {
						return err(BeanParent.CODE_COIN_LESS, "点券不足");
					}
					points.put(device, left - 1);
				} else if (isVip(tid) && !u.bought.contains(tid)) {
					if (u.coin < CHAPTER_PRICE) {
						return err(BeanParent.CODE_COIN_LESS, BeanParent.MSG_COIN_LESS);
					}
					u.coin -= CHAPTER_PRICE;
					u.bought.add(tid);
				}
				found.put(tid, chapters.get(tid));
			}
			return ok(method.equals("book.pointpurchase") ? map("chapters", found) : found);
		}
		case "book.chapter.vip.order_volume": {
			List<String> vol = volume(p.getOrDefault("tid", ""));
			if (vol.isEmpty()) {
				return err(-1101, "章节不存在");
			}
			int cost = 0;
			for (String tid : vol) {
				cost += u.bought.contains(tid) ? 0 : CHAPTER_PRICE;
			}
			if (u.coin < cost) {
				return err(BeanParent.CODE_COIN_LESS, BeanParent.MSG_COIN_LESS);
			}
			u.coin -= cost;
			u.bought.addAll(vol);
			return ok(map("status", "SUCC", "user_coin", String.valueOf(u.coin)));
		}
		case "user.favorite.get":
			return ok(u.favorites);
		case "user.favorite.add": {
			String id = p.getOrDefault("bid", "");
			if (!bid.equals(id)) {
				return err(-1100, "书籍不存在");
			}
			List<Map<String, Object>> shelf = u.favorites.computeIfAbsent("1", k -> new ArrayList<>());
			shelf.removeIf(f -> id.equals(f.get("bid")));
			shelf.add(map("bid", id, "title_name", book.getString("title"), "category", "1", "date_time",
					String.valueOf(System.currentTimeMillis() / 1000)));
			return ok(map());
		}
		case "user.favorite.del":
		case "user.favorite.batch_del": {
			List<String> ids = List.of(p.getOrDefault("bids", "").split(","));
			for (List<Map<String, Object>> shelf : u.favorites.values()) {
				shelf.removeIf(f -> ids.contains(f.get("bid")));
			}
			return ok(map());
		}
		case "user.comment":
			if (p.getOrDefault("content", "").isEmpty()) {
				return err(-1007, "评论内容不能为空");
			}
			comments.add(u.uid + ":" + p.get("bid") + ":" + p.get("content"));
			return ok(map("cid", comments.size()));
		case "user.reward": {
			if (!p.getOrDefault("cost", "").matches("[1-9][0-9]{0,8}")) {
				return err(-1008, "打赏的小说币数不正确");
			}
			int cost = Integer.parseInt(p.get("cost"));
			if (u.coin < cost) {
				return err(BeanParent.CODE_COIN_LESS, BeanParent.MSG_COIN_LESS);
			}
			u.coin -= cost;
			return ok(map("user_coin", String.valueOf(u.coin)));
		}
		case "user.feedback":
			feedback.add(p.get("content"));
			return ok(map());
		case "user.punch": {
			String device = p.getOrDefault("device_id", "");
			long today = LocalDate.now().toEpochDay();
			if (Long.valueOf(today).equals(punchDays.get(device))) {
				return err(BeanParent.CODE_DEVICE_HAS_PUNCH, BeanParent.MSG_DEVICE_HAS_PUNCH);
			}
			punchDays.put(device, today);
			points.merge(device, PUNCH_POINTS, Integer::sum);
			return ok(map("point", points.get(device)));
		}
		case "sys.version":
			return ok(map("version", "1.0", "url", base + "app.apk"));
		case "sys.pop":
			return ok(map("title", book.getString("title"), "content", book.getString("intro")));
		case "sys.sms_price":
			return ok(map("cm", map("channel", "10658000", "scale", 100), "ct", map("channel", "10659000", "scale", 100),
					"cu", map("channel", "10655000", "scale", 100)));
		case "sys.alipay_pre_order":
		case "sys.alipay_pre_order2": {
			String id = order("A", p);
			Map<String, Object> r = map("order", "out_trade_no=\"" + id + "\"&subject=\"" + p.get("money") + "元充值\"&total_fee=\""
					+ p.get("money") + "\"");
			if (method.endsWith("2")) {
				r.put("access_token", MD5util.getMD5("at" + id));
				r.put("refresh_token", MD5util.getMD5("rt" + id));
				r.put("access_token_expires", "7200");
			}
			return ok(r);
		}
		case "sys.tenpay_pre_order":
			return ok(map("order", order("T", p)));
		case "sys.sms_pre_order":
			return ok(map("sms_on_order", base + "smspay?orderid=" + order("S", p) + "&money=" + p.get("money")));
		case "sys.eft_sms_pre_order": {
			String id = order("E", p);
			return ok(map("channel", "10659000", "content", "XS8#" + id + "#" + p.get("money")));
		}
		default:
			return err(-1000, "未知接口" + method);
		}
	}
}
