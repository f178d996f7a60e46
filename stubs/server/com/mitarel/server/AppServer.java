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
	/** Notices of each user, newest first: {id, userId, title, content, time, isRead}. */
	final Map<Long, List<JSONObject>> notices = new HashMap<>();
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
		case "pay":
			return pay(p);

		// ---- B: lists ----

		// ---- C: detail, bids, payment ----
		case "itemView":
			return itemViewAction(p);
		case "bids":
			return bidsPage(p);
		case "creditInfo":
			return creditInfo(p);
		case "recharge":
			return recharge(p);

		// ---- D: after the auction ----

		// ---- E: publishing ----
		case "restaurants":
			return ok(new JSONArray(restaurants));
		case "upload":
			return upload(p);

		// ---- F: account and cards ----
		case "balance":
			return balance(p);
		case "bindCard":
			return bindCard(p);
		case "cardList":
			return cardList(p);
		case "cardState":
			return cardState(p);
		case "withdraw":
			return withdraw(p);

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
	 * highest bidder, who pays the rest) or 21001 ended without bids; 20005 paid in full, waiting for
	 * the dinner. Later states belong to the dinner's life after bidding.
	 */
	static final int BIDDING = 20003, WON = 20004, PAID = 20005, NO_BIDS = 21001;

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
			return "竞拍成功，待付余款";
		case PAID:
			return "等待约会";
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

	/** Writes a notice to a user. */
	void notify(long userId, String title, String content) throws JSONException {
		notices.computeIfAbsent(userId, k -> new ArrayList<>()).add(0, new JSONObject().put("id", newId())
				.put("userId", userId).put("title", title).put("content", content).put("time", now()).put("isRead", 0));
	}

	/**
	 * Pays from the balance. from=null: a bid at price (at least the current price, above it once
	 * there are bids), paying pay now; fixedprice: buys the dinner at its price; payLeft: the winner
	 * pays the price less what they paid before.
	 */
	JSONObject pay(Map<String, String> p) throws JSONException {
		JSONObject user = users.get(longParam(p, "userId"));
		JSONObject item = items.get(longParam(p, "itemId"));
		if (user == null || item == null) {
			return fail(102, "用户或饭局不存在");
		}
		refresh(item);
		long userId = user.getLong("userId");
		String from = p.get("from");
		int price = price(item);
		double amount;
		if ("payLeft".equals(from)) {
			if (item.getInt("status") != WON || item.getLong("seluserid") != userId) {
				return fail(105, "当前不能支付余款");
			}
			amount = price;
			for (JSONObject bid : bids.get(item.getLong("itemId"))) {
				amount -= bid.getLong("userId") == userId ? bid.optDouble("paid") : 0;
			}
		} else {
			if (item.getInt("status") != BIDDING) {
				return fail(105, "竞拍已结束");
			}
			if (item.getLong("userId") == userId) {
				return fail(105, "不能竞拍自己的饭局");
			}
			if ("fixedprice".equals(from)) {
				amount = price;
			} else {
				price = (int) doubleParam(p, "price");
				if (price < price(item) || (price == price(item) && !bids.get(item.getLong("itemId")).isEmpty())) {
					return fail(106, "出价必须高于当前价格");
				}
				amount = doubleParam(p, "pay");
			}
		}
		if (user.getDouble("balance") < amount) {
			return fail(104, "余额不足，请先充值");
		}
		user.put("balance", user.getDouble("balance") - amount);
		if ("payLeft".equals(from)) {
			item.put("status", PAID);
			notify(item.getLong("userId"), "余款已支付", "您的饭局“" + item.getString("topic") + "”的余款已支付，请等待约会");
		} else {
			List<JSONObject> list = bids.get(item.getLong("itemId"));
			if (!list.isEmpty() && list.get(0).getLong("userId") != userId) {
				notify(list.get(0).getLong("userId"), "您的出价被超过", "饭局“" + item.getString("topic") + "”有了更高的出价￥" + price);
			}
			list.add(0, new JSONObject().put("id", newId()).put("itemId", item.getLong("itemId")).put("userId", userId)
					.put("userName", user.optString("name")).put("headUrl", user.optString("headUrl", ""))
					.put("price", price).put("paid", amount).put("time", now()));
			notify(item.getLong("userId"), "新的出价", "您的饭局“" + item.getString("topic") + "”收到出价￥" + price);
			if ("fixedprice".equals(from)) {
				item.put("status", PAID).put("seluserid", userId);
			}
		}
		return ok(userView(user));
	}

	// ---- C: detail, bids, credit, recharge ----

	JSONObject itemViewAction(Map<String, String> p) throws JSONException {
		JSONObject item = items.get(longParam(p, "itemId"));
		return item == null ? fail(102, "饭局不存在") : ok(itemView(item, longParam(p, "userId")));
	}

	/** Page (from 1) of pageSize bid records of a dinner, newest first. */
	JSONObject bidsPage(Map<String, String> p) throws JSONException {
		List<JSONObject> list = bids.get(longParam(p, "itemId"));
		if (list == null) {
			return fail(102, "饭局不存在");
		}
		int size = (int) longParam(p, "pageSize");
		int from = Math.max(0, (int) longParam(p, "page") - 1) * size;
		JSONArray page = new JSONArray();
		for (int i = from; i < Math.min(list.size(), from + size); i++) {
			page.put(list.get(i));
		}
		return ok(page);
	}

	/**
	 * What the credit pages show a user for a dinner: balance, deposit rate (deposit over starting
	 * price), minimum bid, the price, what the user has paid on it and what is left to pay.
	 */
	JSONObject creditInfo(Map<String, String> p) throws JSONException {
		JSONObject user = users.get(longParam(p, "userId"));
		JSONObject item = items.get(longParam(p, "itemId"));
		if (user == null || item == null) {
			return fail(102, "用户或饭局不存在");
		}
		refresh(item);
		List<JSONObject> list = bids.get(item.getLong("itemId"));
		double paid = 0;
		for (JSONObject bid : list) {
			paid += bid.getLong("userId") == user.getLong("userId") ? bid.optDouble("paid") : 0;
		}
		int price = price(item), start = item.getInt("flagfallprice");
		return ok(new JSONObject().put("balance", (int) user.getDouble("balance"))
				.put("rate", start > 0 ? item.getDouble("posit") / start : 0)
				.put("minBid", list.isEmpty() ? price : price + item.getInt("increase"))
				.put("price", price).put("paid", (int) paid).put("left", (int) (price - paid)));
	}

	/** Adds a recharge the billing service has paid to the balance. */
	JSONObject recharge(Map<String, String> p) throws JSONException {
		JSONObject user = users.get(longParam(p, "userId"));
		double amount = doubleParam(p, "amount");
		if (user == null || amount <= 0) {
			return fail(107, "充值有误");
		}
		user.put("balance", user.getDouble("balance") + amount);
		return ok(userView(user));
	}

	// ---- F: account and cards ----

	/** Withdrawal cards by id: {id, userId, cardNumber, cardType, holderName, state 1 bound / 0 unbound}. */
	final Map<Long, JSONObject> cards = new LinkedHashMap<>();
	/** Withdrawals, oldest first: {id, userId, cardId, amount, time}. */
	final List<JSONObject> withdrawals = new ArrayList<>();

	/** For tests: gives a user this balance. */
	public synchronized void setBalance(long userId, double amount) throws JSONException {
		users.get(userId).put("balance", amount);
	}

	JSONObject balance(Map<String, String> p) throws JSONException {
		JSONObject user = users.get(longParam(p, "userId"));
		return user == null ? fail(102, "用户不存在") : ok(userView(user));
	}

	/** The bound card cardId of the user userId, or null. */
	JSONObject userCard(Map<String, String> p) {
		JSONObject card = cards.get(longParam(p, "cardId"));
		return card != null && card.optLong("userId") == longParam(p, "userId") && card.optInt("state") == 1 ? card : null;
	}

	/** Binds a new card (cardId 0) or edits a bound one of the user. */
	JSONObject bindCard(Map<String, String> p) throws JSONException {
		long userId = longParam(p, "userId");
		JSONObject card = userCard(p);
		if (!users.containsKey(userId) || (card == null && longParam(p, "cardId") != 0)) {
			return fail(108, "提现账户不存在");
		}
		if (card == null) {
			card = new JSONObject().put("id", newId()).put("userId", userId).put("state", 1);
			cards.put(card.getLong("id"), card);
		}
		card.put("cardNumber", p.get("cardNumber")).put("cardType", (int) longParam(p, "cardType"))
				.put("holderName", p.get("holderName"));
		return ok(card);
	}

	/** The user's bound cards, in binding order. */
	JSONObject cardList(Map<String, String> p) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject card : cards.values()) {
			if (card.optLong("userId") == longParam(p, "userId") && card.optInt("state") == 1) {
				list.put(card);
			}
		}
		return ok(list);
	}

	JSONObject cardState(Map<String, String> p) throws JSONException {
		JSONObject card = userCard(p);
		return card == null ? fail(108, "提现账户不存在") : ok(card.put("state", (int) longParam(p, "state")));
	}

	/** Withdraws amount to a bound card of the user; not more than the balance. */
	JSONObject withdraw(Map<String, String> p) throws JSONException {
		JSONObject user = users.get(longParam(p, "userId"));
		JSONObject card = userCard(p);
		double amount = doubleParam(p, "amount");
		if (user == null || card == null) {
			return fail(108, "提现账户不存在");
		}
		if (amount <= 0) {
			return fail(107, "请输入正确的提现金额");
		}
		if (amount > user.getDouble("balance")) {
			return fail(104, "提现金额不能大于账户余额");
		}
		user.put("balance", user.getDouble("balance") - amount);
		withdrawals.add(new JSONObject().put("id", newId()).put("userId", user.getLong("userId"))
				.put("cardId", card.getLong("id")).put("amount", amount).put("time", now()));
		return ok(userView(user));
	}

	// ---- E: publishing ----

	/** Publishes a dinner, paying its deposit (posit) from the owner's balance. */
	JSONObject upload(Map<String, String> p) throws JSONException {
		JSONObject owner = users.get(longParam(p, "userId"));
		double posit = doubleParam(p, "posit");
		if (owner != null && owner.getDouble("balance") < posit) {
			return fail(104, "余额不足，请先充值");
		}
		JSONObject reply = publish(p);
		if (reply.getInt("code") == 200) {
			owner.put("balance", owner.getDouble("balance") - posit);
		}
		return reply;
	}
}
