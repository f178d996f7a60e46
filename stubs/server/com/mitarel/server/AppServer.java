/*
 * Replacement for the app's own server, which cannot be had: a small working server on the JDK's
 * HttpServer, in memory. Each action is a form POST to /app/<action>; the reply is
 * {"code":200|error,"msg":...,"time":server clock,"data":...}. Its clock can be moved by a test.
 */
package com.mitarel.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppServer implements HttpHandler {

	private HttpServer server;
	private long clockOffset;
	private long nextId = 1;

	final Map<Long, JSONObject> users = new LinkedHashMap<>();
	/** Dinners as published, by itemId; what a screen sees is itemView(). */
	final Map<Long, JSONObject> items = new LinkedHashMap<>();
	/** Bids of each dinner, newest first: {id, itemId, userId, userName, headUrl, price, time}. */
	final Map<Long, List<JSONObject>> bids = new HashMap<>();
	/** Restaurants from restaurants.json beside this class, in file order. */
	final List<JSONObject> restaurants = new ArrayList<>();

	/** Starts on the given port (0: any free port) of this machine. */
	public static AppServer start(int port) throws IOException {
		AppServer app = new AppServer();
		try (InputStream in = AppServer.class.getResourceAsStream("restaurants.json")) {
			JSONArray array = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			for (int i = 0; i < array.length(); i++) {
				app.restaurants.add(array.getJSONObject(i));
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		app.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		app.server.createContext("/app/", app);
		app.server.start();
		return app;
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/app/";
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized long now() {
		return System.currentTimeMillis() + clockOffset;
	}

	/** Moves the server's clock forward, so that a deadline passes without waiting. */
	public synchronized void moveClock(long millis) {
		clockOffset += millis;
	}

	synchronized long newId() {
		return nextId++;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		in.transferTo(buffer);
		Map<String, String> params = new HashMap<>();
		for (String pair : buffer.toString(StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		String action = exchange.getRequestURI().getPath().substring("/app/".length());
		JSONObject reply;
		try {
			synchronized (this) {
				reply = dispatch(action, params);
				reply.put("time", now());
			}
		} catch (Exception e) {
			reply = new JSONObject();
			try {
				reply.put("code", 400).put("msg", "请求有误：" + e.getMessage()).put("time", now());
			} catch (JSONException ignored) {
			}
		}
		byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** The same action as a request, called in-process (tests set up their data with it). */
	public synchronized JSONObject call(String action, Map<String, String> params) throws JSONException {
		return dispatch(action, params);
	}

	JSONObject dispatch(String action, Map<String, String> p) throws JSONException {
		switch (action) {
		// ---- A: users ----
		case "register":
			return register(p);
		case "login":
			return login(p);
		case "resetPassword":
			return resetPassword(p);
		case "perfectInfo":
			return perfectInfo(p);

		case "publish":
			return publish(p);

		// ---- B: lists ----

		// ---- C: detail, bids, payment ----

		// ---- D: after the auction ----

		// ---- E: publishing ----

		// ---- F: account and cards ----

		default:
			return fail(404, "未知请求");
		}
	}

	// ---- replies ----

	static JSONObject ok(Object data) throws JSONException {
		JSONObject reply = new JSONObject().put("code", 200).put("msg", "成功");
		if (data != null) {
			reply.put("data", data);
		}
		return reply;
	}

	static JSONObject fail(int code, String msg) throws JSONException {
		return new JSONObject().put("code", code).put("msg", msg);
	}

	static long longParam(Map<String, String> p, String key) {
		String value = p.get(key);
		return value == null || value.isEmpty() ? 0 : Long.parseLong(value);
	}

	static double doubleParam(Map<String, String> p, String key) {
		String value = p.get(key);
		return value == null || value.isEmpty() ? 0 : Double.parseDouble(value);
	}

	// ---- A: users ----

	JSONObject findUser(String phone) {
		for (JSONObject user : users.values()) {
			if (user.optString("phone").equals(phone)) {
				return user;
			}
		}
		return null;
	}

	/** The user as the app sees it: 200 once the profile is complete, 153 before. */
	JSONObject userView(JSONObject user) throws JSONException {
		JSONObject view = new JSONObject(user.toString());
		view.remove("password");
		view.put("status", user.has("profile") ? 200 : 153);
		return view;
	}

	JSONObject register(Map<String, String> p) throws JSONException {
		if (findUser(p.get("phone")) != null) {
			return fail(101, "该手机号码已注册");
		}
		long id = newId();
		JSONObject user = new JSONObject().put("userId", id).put("phone", p.get("phone"))
				.put("password", p.get("password")).put("balance", 0);
		users.put(id, user);
		return ok(userView(user));
	}

	JSONObject login(Map<String, String> p) throws JSONException {
		JSONObject user = findUser(p.get("phone"));
		if (user == null) {
			return fail(102, "该手机号码未注册");
		}
		if (!user.getString("password").equals(p.get("password"))) {
			return fail(103, "密码错误");
		}
		return ok(userView(user));
	}

	JSONObject resetPassword(Map<String, String> p) throws JSONException {
		JSONObject user = findUser(p.get("phone"));
		if (user == null) {
			return fail(102, "该手机号码未注册");
		}
		user.put("password", p.get("password"));
		return ok(userView(user));
	}

	JSONObject perfectInfo(Map<String, String> p) throws JSONException {
		JSONObject user = users.get(longParam(p, "userId"));
		if (user == null) {
			return fail(102, "用户不存在");
		}
		for (String key : new String[] { "name", "career", "profile" }) {
			user.put(key, p.get(key));
		}
		user.put("gender", Integer.parseInt(p.get("gender"))).put("age", Integer.parseInt(p.get("age")));
		return ok(userView(user));
	}

	// ---- dinners ----

	/*
	 * Status codes: 20003 bidding (until endtime); when endtime passes, 20004 won (seluserid is the
	 * highest bidder) or 20010 ended without bids. Later states belong to the dinner's life after
	 * bidding.
	 */
	static final int BIDDING = 20003, WON = 20004, NO_BIDS = 20010;

	JSONObject publish(Map<String, String> p) throws JSONException {
		JSONObject owner = users.get(longParam(p, "userId"));
		if (owner == null) {
			return fail(102, "用户不存在");
		}
		long id = newId();
		JSONObject item = new JSONObject().put("itemId", id).put("userId", owner.getLong("userId"))
				.put("topic", p.get("topic")).put("description", p.get("description"))
				.put("occasion", (int) longParam(p, "occasion")).put("personcount", (int) longParam(p, "personcount"))
				.put("isTakephoto", "true".equals(p.get("isTakephoto")))
				.put("isFixedprice", "true".equals(p.get("isFixedprice")))
				.put("flagfallprice", (int) doubleParam(p, "price")).put("posit", (int) doubleParam(p, "posit"))
				.put("increase", Math.max(1, (int) doubleParam(p, "increase")))
				.put("time", longParam(p, "time")).put("duration", longParam(p, "duration"))
				.put("endtime", longParam(p, "endtime")).put("status", BIDDING).put("created", now());
		item.put("restaurant", restaurant(longParam(p, "restaurantId")));
		items.put(id, item);
		bids.put(id, new ArrayList<>());
		return ok(itemView(item, owner.getLong("userId")));
	}

	/** The restaurant with this id, or the first one. */
	JSONObject restaurant(long id) {
		for (JSONObject r : restaurants) {
			if (r.optLong("id") == id) {
				return r;
			}
		}
		return restaurants.get(0);
	}

	/** Moves a dinner whose bidding time has passed on to won or ended. */
	void refresh(JSONObject item) throws JSONException {
		if (item.getInt("status") == BIDDING && now() >= item.getLong("endtime")) {
			List<JSONObject> list = bids.get(item.getLong("itemId"));
			if (list.isEmpty()) {
				item.put("status", NO_BIDS);
			} else {
				item.put("status", WON).put("seluserid", list.get(0).getLong("userId"));
			}
		}
	}

	static String statusDesc(int status) {
		switch (status) {
		case BIDDING:
			return "竞拍中";
		case WON:
			return "竞拍成功";
		case NO_BIDS:
			return "已流拍";
		default:
			return "已结束";
		}
	}

	/** Current price: the highest bid, or the starting price. */
	int price(JSONObject item) throws JSONException {
		List<JSONObject> list = bids.get(item.getLong("itemId"));
		return list.isEmpty() ? item.getInt("flagfallprice") : list.get(0).getInt("price");
	}

	/** A dinner as the screens read it (DESIGN.md, Data), for the user viewerId (0: nobody). */
	JSONObject itemView(JSONObject item, long viewerId) throws JSONException {
		refresh(item);
		JSONObject view = new JSONObject(item.toString());
		JSONObject owner = users.get(item.getLong("userId"));
		view.put("name", owner.optString("name")).put("age", owner.optInt("age"))
				.put("gender", owner.optInt("gender") == 1).put("career", owner.optString("career"))
				.put("desc", owner.optString("profile")).put("headUrl", owner.optString("headUrl", ""));
		List<JSONObject> list = bids.get(item.getLong("itemId"));
		boolean partake = false;
		for (JSONObject bid : list) {
			partake |= bid.getLong("userId") == viewerId;
		}
		view.put("price", price(item)).put("aurCount", list.size()).put("isPartake", partake)
				.put("statusdesc", statusDesc(item.getInt("status")))
				.put("buyercomment", item.optBoolean("buyercomment")).put("sellercomment", item.optBoolean("sellercomment"));
		if (!view.has("seluserid")) {
			view.put("seluserid", 0L);
		}
		return view;
	}
}
