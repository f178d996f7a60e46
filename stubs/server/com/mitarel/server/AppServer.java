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
		case "auctionList":
			return auctionList(p);
		case "industryList":
			return industryList();
		case "partakeList":
			return partakeList(p);
		case "noticeList":
			return noticeList(p);
		case "notice":
			return notice(p);
		case "readNotice":
			return readNotice(p);
		case "deleteNotice":
			return deleteNotice(p);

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
		case "cancelDeal":
			return cancelDeal(p);
		case "dealCode":
			return dealCode(p);
		case "confirmCode":
			return confirmCode(p);
		case "appeal":
			return appeal(p);
		case "comment":
			return comment(p);
		case "commentList":
			return commentList(p);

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

	/** A dinner whose deposit (posit) counts as paid: upload takes it from the balance first. */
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

	/** Moves a dinner whose bidding time has passed on to won, or to ended with the owner's deposit back. */
	void refresh(JSONObject item) throws JSONException {
		if (item.getInt("status") == BIDDING && now() >= item.getLong("endtime")) {
			List<JSONObject> list = bids.get(item.getLong("itemId"));
			if (list.isEmpty()) {
				item.put("status", NO_BIDS);
				credit(item.getLong("userId"), item.getInt("posit"));
			} else {
				item.put("status", WON).put("seluserid", list.get(0).getLong("userId"));
				refundLosers(item);
			}
			ended(item);
		}
		refreshDeal(item);
	}

	/** Bidding ended: what the other bidders paid on the dinner goes back to them. */
	void refundLosers(JSONObject item) throws JSONException {
		for (JSONObject bid : bids.get(item.getLong("itemId"))) {
			if (bid.getLong("userId") != item.getLong("seluserid")) {
				credit(bid.getLong("userId"), bid.optDouble("paid"));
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
			return dealDesc(status);
		}
	}

	/** Current price: the highest bid, or the starting price. */
	int price(JSONObject item) throws JSONException {
		List<JSONObject> list = bids.get(item.getLong("itemId"));
		return list.isEmpty() ? item.getInt("flagfallprice") : list.get(0).getInt("price");
	}

	/** A dinner as the screens read it, for the user viewerId (0: nobody). */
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
		boolean lost = partake && item.getInt("status") != BIDDING && item.optLong("seluserid") != viewerId;
		view.put("price", price(item)).put("aurCount", list.size()).put("isPartake", partake)
				.put("statusdesc", lost ? "未拍中" : statusDesc(item.getInt("status")))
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
				refundLosers(item);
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
		return page(list, p, (int) longParam(p, "pageSize"));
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

	// ---- D: after the auction ----

	/*
	 * 20005 paid: at the dinner time 20010, the guest shows the item's code and the owner's scan of it
	 * is checked here: 20011 done. Not confirmed until two hours after the dinner's end: 21000. Cancels
	 * at 20005: 21002 by the owner (the winner gets the price back and the owner's deposit), 21003 by
	 * the winner more than two hours before the dinner (half the price to the owner), 21004 later (all
	 * of it to the owner). Appeal at 20010 from 15 minutes after the start until the confirm window
	 * closes: 21005, settled (21006) when it closes. The owner is paid the price on 20011, 21000, 21006,
	 * with the deposit back on 20011 and 21000.
	 * Comments are open on 20011, 21000, 21005, 21006.
	 */
	static final int CONFIRM = 20010, DONE = 20011, ENDED = 21000, OWNER_CANCEL = 21002, EARLY_CANCEL = 21003,
			LATE_CANCEL = 21004, APPEALED = 21005, SETTLED = 21006;
	static final long HOUR = 3600000L;
	/** Confirmation code of each dinner, made when the guest first asks for it. */
	final Map<Long, String> codes = new HashMap<>();
	/** Appeals: {itemId, userId, type, reason, pics (Base64), latitude, longitude, time}. */
	final List<JSONObject> appeals = new ArrayList<>();
	/** Comments, newest first: {id, itemId, topic, userId, userName, headUrl, toUserId, rank, content, time}. */
	final List<JSONObject> comments = new ArrayList<>();

	static String dealDesc(int status) {
		switch (status) {
		case CONFIRM:
			return "饭局进行中，待确认";
		case DONE:
			return "饭局完成";
		case OWNER_CANCEL:
			return "卖家已取消";
		case EARLY_CANCEL:
		case LATE_CANCEL:
			return "买家已取消";
		case APPEALED:
			return "维权受理中";
		case SETTLED:
			return "维权已处理";
		default:
			return "已结束";
		}
	}

	/** The dinner's time-driven steps after payment. */
	void refreshDeal(JSONObject item) throws JSONException {
		int status = item.getInt("status");
		if (status == PAID && now() >= item.getLong("time")) {
			item.put("status", status = CONFIRM);
		}
		if ((status == CONFIRM || status == APPEALED) && now() >= closeTime(item)) {
			settle(item, status == CONFIRM ? ENDED : SETTLED);
		}
	}

	static long closeTime(JSONObject item) throws JSONException {
		return item.getLong("time") + item.getLong("duration") + 2 * HOUR;
	}

	void settle(JSONObject item, int status) throws JSONException {
		item.put("status", status);
		credit(item.getLong("userId"), price(item) + (status == SETTLED ? 0 : item.getInt("posit")));
	}

	void credit(long userId, double amount) throws JSONException {
		JSONObject user = users.get(userId);
		user.put("balance", user.getDouble("balance") + amount);
	}

	/** The dinner if params userId is its owner or winner and it is in that status, else null. */
	JSONObject dealOf(Map<String, String> p, int status) throws JSONException {
		JSONObject item = items.get(longParam(p, "itemId"));
		if (item == null) {
			return null;
		}
		refresh(item);
		long userId = longParam(p, "userId");
		boolean party = item.getLong("userId") == userId || item.optLong("seluserid") == userId;
		return party && item.getInt("status") == status ? item : null;
	}

	String topic(JSONObject item) throws JSONException {
		return "饭局“" + item.getString("topic") + "”";
	}

	JSONObject cancelDeal(Map<String, String> p) throws JSONException {
		JSONObject item = dealOf(p, PAID);
		if (item == null) {
			return fail(105, "当前不能取消饭局");
		}
		long owner = item.getLong("userId"), winner = item.getLong("seluserid");
		int price = price(item);
		if (longParam(p, "userId") == owner) {
			item.put("status", OWNER_CANCEL);
			credit(winner, price + item.getInt("posit"));
			notify(winner, "饭局已取消", topic(item) + "已被对方取消，拍卖款已退回，对方的保证金赔偿给您");
		} else {
			boolean early = item.getLong("time") - now() > 2 * HOUR;
			item.put("status", early ? EARLY_CANCEL : LATE_CANCEL);
			credit(winner, early ? price - price / 2 : 0);
			credit(owner, early ? price / 2 : price);
			notify(owner, "饭局已取消", topic(item) + "已被对方取消，" + (early ? "拍卖款的50%" : "拍卖款全额") + "赔偿给您");
		}
		return ok(itemView(item, longParam(p, "userId")));
	}

	/** The code the guest shows at the dinner. */
	JSONObject dealCode(Map<String, String> p) throws JSONException {
		JSONObject item = dealOf(p, CONFIRM);
		if (item == null || item.getLong("seluserid") != longParam(p, "userId")) {
			return fail(105, "当前不能确认饭局");
		}
		String code = codes.computeIfAbsent(item.getLong("itemId"),
				k -> String.valueOf(100000 + new java.util.Random().nextInt(900000)));
		return ok(new JSONObject().put("code", code));
	}

	/** The owner's scan of the guest's code. */
	JSONObject confirmCode(Map<String, String> p) throws JSONException {
		JSONObject item = dealOf(p, CONFIRM);
		if (item == null || item.getLong("userId") != longParam(p, "userId")) {
			return fail(105, "当前不能确认饭局");
		}
		String code = codes.get(item.getLong("itemId"));
		if (code == null || !code.equals(p.get("code"))) {
			return fail(107, "确认码不正确");
		}
		settle(item, DONE);
		notify(item.getLong("seluserid"), "饭局已完成", topic(item) + "已确认完成，快去评价吧");
		notify(item.getLong("userId"), "饭局已完成", topic(item) + "已确认完成，拍卖款已转入您的账户");
		return ok(itemView(item, longParam(p, "userId")));
	}

	/** An appeal: type 1 or 2 (2 needs a reason), photos pic0..pic2 (Base64, at least one), location. */
	JSONObject appeal(Map<String, String> p) throws JSONException {
		JSONObject item = dealOf(p, CONFIRM);
		if (item == null || now() < item.getLong("time") + 15 * 60000L) {
			return fail(105, "当前不能申述");
		}
		JSONArray pics = new JSONArray();
		for (int i = 0; i < 3; i++) {
			if (p.get("pic" + i) != null) {
				pics.put(p.get("pic" + i));
			}
		}
		String reason = p.get("reason") == null ? "" : p.get("reason");
		if (pics.length() == 0 || "2".equals(p.get("type")) && reason.isEmpty()) {
			return fail(108, "请填写申述理由并上传图片");
		}
		long userId = longParam(p, "userId");
		appeals.add(new JSONObject().put("itemId", item.getLong("itemId")).put("userId", userId)
				.put("type", (int) longParam(p, "type")).put("reason", reason).put("pics", pics)
				.put("latitude", doubleParam(p, "latitude")).put("longitude", doubleParam(p, "longitude"))
				.put("time", now()));
		item.put("status", APPEALED);
		long other = userId == item.getLong("userId") ? item.getLong("seluserid") : item.getLong("userId");
		notify(other, "饭局维权", topic(item) + "收到对方的维权申述，客服将与您联系");
		return ok(null);
	}

	/** A comment by the owner (sellercomment) or the winner (buyercomment): rank 3 good, 2 common, 1 bad. */
	JSONObject comment(Map<String, String> p) throws JSONException {
		JSONObject item = items.get(longParam(p, "itemId"));
		if (item == null) {
			return fail(102, "饭局不存在");
		}
		refresh(item);
		long userId = longParam(p, "userId");
		int rank = (int) longParam(p, "rank");
		boolean buyer = item.optLong("seluserid") == userId;
		String flag = buyer ? "buyercomment" : "sellercomment";
		int status = item.getInt("status");
		boolean open = status == DONE || status == ENDED || status == APPEALED || status == SETTLED;
		if (!(buyer || item.getLong("userId") == userId) || !open || item.optBoolean(flag) || rank < 1 || rank > 3) {
			return fail(105, "当前不能评价");
		}
		long toUserId = buyer ? item.getLong("userId") : item.getLong("seluserid");
		JSONObject user = users.get(userId);
		comments.add(0, new JSONObject().put("id", newId()).put("itemId", item.getLong("itemId"))
				.put("topic", item.getString("topic")).put("userId", userId).put("userName", user.optString("name"))
				.put("headUrl", user.optString("headUrl", "")).put("toUserId", toUserId).put("rank", rank)
				.put("content", p.get("content")).put("time", now()));
		item.put(flag, true);
		notify(toUserId, "收到新的评价", user.optString("name") + "评价了" + topic(item) + "：" + p.get("content"));
		return ok(null);
	}

	/** Comments a user received, newest first; rank 0 all, else only that rank. */
	JSONObject commentList(Map<String, String> p) throws JSONException {
		long userId = longParam(p, "userId"), rank = longParam(p, "rank");
		JSONArray list = new JSONArray();
		for (JSONObject c : comments) {
			if (c.getLong("toUserId") == userId && (rank == 0 || c.getInt("rank") == rank)) {
				list.put(c);
			}
		}
		return ok(list);
	}


	// ---- B: lists ----

	/** Industries, ids from 2 (1 is "nearby"): a dinner is in one when its owner's career names it. */
	static final String[] INDUSTRIES = { "金融", "互联网", "教育", "医疗", "传媒", "工程" };

	JSONObject industryList() throws JSONException {
		JSONArray list = new JSONArray();
		for (int i = 0; i < INDUSTRIES.length; i++) {
			list.put(new JSONObject().put("id", i + 2).put("name", INDUSTRIES[i]));
		}
		return ok(list);
	}

	/** Page `page` (from 1) of size items. */
	static JSONObject page(List<JSONObject> all, Map<String, String> p, int size) throws JSONException {
		int page = Math.max(1, (int) longParam(p, "page"));
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
			list.put(all.get(i));
		}
		return ok(list);
	}

	/**
	 * Dinners open for bids, newest first: all (industryId 0), within 50 km of latitude/longitude
	 * nearest first (1), of an industry (2..), and with `key` in topic, description, restaurant or name.
	 */
	JSONObject auctionList(Map<String, String> p) throws JSONException {
		long industryId = longParam(p, "industryId");
		String key = p.get("key");
		double lat = doubleParam(p, "latitude"), lng = doubleParam(p, "longitude");
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject item : items.values()) {
			JSONObject view = itemView(item, longParam(p, "userId"));
			JSONObject r = item.getJSONObject("restaurant");
			if (view.getInt("status") != BIDDING || industryId > 1 && (industryId - 2 >= INDUSTRIES.length
					|| !view.getString("career").contains(INDUSTRIES[(int) industryId - 2]))) {
				continue;
			}
			if (key != null && !(view.optString("topic") + view.optString("description") + r.optString("name")
					+ view.getString("name")).contains(key)) {
				continue;
			}
			double dx = (r.optDouble("longitude") - lng) * Math.cos(Math.toRadians(lat)) * 111.32;
			double dy = (r.optDouble("latitude") - lat) * 110.57;
			view.put("distance", Math.sqrt(dx * dx + dy * dy));
			if (industryId != 1 || view.getDouble("distance") <= 50) {
				found.add(0, view);
			}
		}
		if (industryId == 1) {
			found.sort((a, b) -> Double.compare(a.optDouble("distance"), b.optDouble("distance")));
		}
		return page(found, p, 20);
	}

	/** Dinners userId published or bid on, newest first, with their status. */
	JSONObject partakeList(Map<String, String> p) throws JSONException {
		long userId = longParam(p, "userId");
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject item : items.values()) {
			JSONObject view = itemView(item, userId);
			if (view.getBoolean("isPartake") || item.getLong("userId") == userId) {
				found.add(0, view);
			}
		}
		return page(found, p, 20);
	}

	/** The user's notices, newest first; msgtype 1: a system notice. */
	JSONObject noticeList(Map<String, String> p) throws JSONException {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject n : notices.getOrDefault(longParam(p, "userId"), new ArrayList<>())) {
			found.add(new JSONObject(n.toString()).put("msgtype", 1));
		}
		return page(found, p, 20);
	}

	JSONObject findNotice(Map<String, String> p) throws JSONException {
		for (JSONObject n : notices.getOrDefault(longParam(p, "userId"), new ArrayList<>())) {
			if (n.getLong("id") == longParam(p, "id")) {
				return n;
			}
		}
		return null;
	}

	JSONObject notice(Map<String, String> p) throws JSONException {
		JSONObject n = findNotice(p);
		return n == null ? fail(107, "消息不存在") : ok(n);
	}

	JSONObject readNotice(Map<String, String> p) throws JSONException {
		JSONObject n = findNotice(p);
		return n == null ? fail(107, "消息不存在") : ok(n.put("isRead", 1));
	}

	JSONObject deleteNotice(Map<String, String> p) throws JSONException {
		JSONObject n = findNotice(p);
		if (n == null) {
			return fail(107, "消息不存在");
		}
		notices.get(n.getLong("userId")).remove(n);
		return ok(null);
	}

	/** Bidding ended: tells the owner, and the winner; the two get each other's phone number. */
	void ended(JSONObject item) throws JSONException {
		String topic = "饭局“" + item.getString("topic") + "”";
		JSONObject owner = users.get(item.getLong("userId"));
		if (item.getInt("status") == NO_BIDS) {
			notify(owner.getLong("userId"), "竞拍结束", topic + "无人出价，已流拍，您可以重新发布");
			return;
		}
		JSONObject winner = users.get(item.getLong("seluserid"));
		notify(owner.getLong("userId"), "竞拍成功", topic + "由" + winner.optString("name") + "以￥" + price(item)
				+ "拍得（手机号码：" + winner.getString("phone") + "）");
		notify(winner.getLong("userId"), "恭喜您拍得饭局", "您拍得了" + topic + "，请尽快支付余款（手机号码："
				+ owner.getString("phone") + "）");
	}
}
