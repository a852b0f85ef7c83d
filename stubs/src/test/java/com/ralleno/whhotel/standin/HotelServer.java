// Stand-in for the hotel's server, which cannot be had here. A JDK HttpServer on 127.0.0.1 keeps
// the hotel's state in memory, seeded from hotel-data.json, and answers the paths the app posts to
// under /hotelclient/website/, the version check, an APK download and the hotel's images. The app
// reaches it through the JVM's proxy setting (http.proxyHost/http.proxyPort). Requests carry one
// form field "param" holding JSON; houseorder/*, menuorder/* and wallet/extract carry it
// RSA-encrypted with this server's own key pair.
package com.ralleno.whhotel.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.crypto.Cipher;

public class HotelServer {

	static class User {
		int id;
		String mobile, password, name, company, openbank, token;
		int isaccept = 1;
		double balance, spending;
		Set<Integer> favouriteRooms = new LinkedHashSet<Integer>();
		Set<Integer> favouriteDishes = new LinkedHashSet<Integer>();
	}

	static class Room {
		int id, inventory;
		String name, price, storeprice, thumbnail, images, content;
	}

	static class Dish {
		int id;
		String name, price, thumbnail, images, content, description;
	}

	static class Campaign {
		String title, image;
	}

	static class Poster {
		String image;
	}

	static class Data {
		String phone, housediscount, menudiscount, latestVersion;
		int freeTables;
		List<Campaign> campaigns;
		List<Poster> posters;
		List<Room> rooms;
		List<Dish> dishes;
		List<User> users;
		List<WalletEntry> wallet;
	}

	static class FoodLine {
		int id, number;
		String name, price;
	}

	static class Order {
		int id, userId, type, ispay, isused, peoplenum, housenum, tablenum, roomId;
		String name, phone, totalprice, thumbnail, arrivetime, entertime, leavetime, createtime;
		List<FoodLine> foods = new ArrayList<FoodLine>();
		boolean deleted;
	}

	static class WalletEntry {
		int userId, status;
		double price;
		String day, createtime;
	}

	private final Gson gson = new Gson();
	private final Data data;
	private final List<Order> orders = new ArrayList<Order>();
	private final List<WalletEntry> walletEntries = new ArrayList<WalletEntry>();
	private final Map<String, String[]> rechargeOrders = new LinkedHashMap<String, String[]>();
	/** Feedback kept as {userId, phone, content}. */
	public final List<String[]> advices = new ArrayList<String[]>();
	private final KeyPair keyPair;
	private final KeyPair alipayKeyPair;
	private final HttpServer server;
	private final Set<String> errorPages = new LinkedHashSet<String>();
	private final Map<String, Long> delays = new LinkedHashMap<String, Long>();
	private int nextId = 1000;

	public HotelServer() throws IOException {
		InputStream in = HotelServer.class.getResourceAsStream("/hotel-data.json");
		data = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Data.class);
		for (User user : data.users) {
			user.token = UUID.randomUUID().toString();
		}
		walletEntries.addAll(data.wallet);
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			keyPair = generator.generateKeyPair();
			alipayKeyPair = generator.generateKeyPair();
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** X.509, Base64: what the app encrypts with (RSAConfig.RSA_PUBLIC). */
	public String getPublicKey() {
		return Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
	}

	/** PKCS#8, Base64: RSAConfig.RSA_PRIVATE. */
	public String getPrivateKey() {
		return Base64.getEncoder().encodeToString(keyPair.getPrivate().getEncoded());
	}

	/** The version that the version check reports as the latest. */
	public synchronized void setLatestVersion(String version) {
		data.latestVersion = version;
	}

	public synchronized double getBalance(String mobile) {
		return userByMobile(mobile).balance;
	}

	/** Makes every path that holds this part answer with an HTML error page, not JSON. */
	public synchronized void answerErrorPage(String pathPart) {
		errorPages.add(pathPart);
	}

	/** Answers every path as before any answerErrorPage. */
	public synchronized void answerNormally() {
		errorPages.clear();
	}

	/** Takes the hotel's posters down. */
	public synchronized void clearPosters() {
		data.posters.clear();
	}

	/** Makes every path that holds this part answer only after millis, as a slow network would. */
	public synchronized void delayAnswers(String pathPart, long millis) {
		delays.put(pathPart, millis);
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		String type = "application/json; charset=utf-8";
		try {
			Thread.sleep(delay(path));
			if (errorPage(path)) {
				body = "<html><body>502 Bad Gateway</body></html>".getBytes(StandardCharsets.UTF_8);
				type = "text/html";
			} else if (path.startsWith("/hotelms/staticmedia/images/")) {
				body = png(path);
				type = "image/png";
			} else if (path.startsWith("/clientServer/mobile/versioncheck/")) {
				body = versionCheck(path).toString().getBytes(StandardCharsets.UTF_8);
			} else if (path.startsWith("/clientServer/download/")) {
				// The download gives a short line of text under the APK content type, not a
				// package, so the app can fetch it but cannot install it.
				body = ("not a signed package of this app: " + path).getBytes(StandardCharsets.UTF_8);
				type = "application/vnd.android.package-archive";
			} else if (path.startsWith("/hotelclient/website/")) {
				String action = path.substring("/hotelclient/website/".length());
				JsonObject answer;
				synchronized (this) {
					answer = website(action, param(exchange, action));
				}
				body = answer.toString().getBytes(StandardCharsets.UTF_8);
			} else {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			body = fail("请求错误").toString().getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private synchronized long delay(String path) {
		for (Map.Entry<String, Long> entry : delays.entrySet()) {
			if (path.contains(entry.getKey())) {
				return entry.getValue();
			}
		}
		return 0;
	}

	private synchronized boolean errorPage(String path) {
		for (String part : errorPages) {
			if (path.contains(part)) {
				return true;
			}
		}
		return false;
	}

	private JsonObject param(HttpExchange exchange, String action) throws Exception {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		exchange.getRequestBody().transferTo(buffer);
		String form = buffer.toString("UTF-8");
		String value = "{}";
		for (String pair : form.split("&")) {
			if (pair.startsWith("param=")) {
				value = URLDecoder.decode(pair.substring(6), "UTF-8");
			}
		}
		if (action.startsWith("houseorder/") || action.startsWith("menuorder/")
				|| action.equals("wallet/extract")) {
			value = decrypt(value);
		}
		return JsonParser.parseString(value).getAsJsonObject();
	}

	private String decrypt(String base64) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
		byte[] input = Base64.getDecoder().decode(base64);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int offset = 0; offset < input.length; offset += 128) {
			out.write(cipher.doFinal(input, offset, Math.min(128, input.length - offset)));
		}
		return out.toString("UTF-8");
	}

	private JsonObject versionCheck(String path) {
		String version = path.split("/")[4];
		JsonObject answer = ok();
		answer.addProperty("version", data.latestVersion);
		answer.addProperty("path", version.equals(data.latestVersion) ? ""
				: "http://updates.example:8088/clientServer/download/hotel-" + data.latestVersion + ".apk");
		return answer;
	}

	private JsonObject website(String action, JsonObject p) {
		switch (action) {
		case "user/login":
			return login(p);
		case "mobile/check":
			return mobileCheck(p);
		case "user/register":
			return register(p);
		case "userpwd/find":
			return findPassword(p);
		case "password/modify":
			return modifyPassword(p);
		}
		User user = authenticated(p);
		if (user == null) {
			return fail("认证失败");
		}
		switch (action) {
		case "push/modify":
			user.isaccept = integer(p, "type");
			return ok();
		case "advice/save":
			advices.add(new String[] { String.valueOf(user.id), string(p, "phone"), string(p, "content") });
			return ok();
		case "activity/list":
			return campaigns(user);
		case "poster/list": {
			JsonObject answer = ok();
			answer.add("records", gson.toJsonTree(data.posters));
			return answer;
		}
		case "room/list":
			return page(roomRecords(user, data.rooms), p);
		case "menu/list":
			return page(dishRecords(user, data.dishes), p);
		case "inventory/rest":
			return inventory(integer(p, "houseid"));
		case "collect/check":
		case "collect/save":
		case "collect/cancel":
			return collect(user, action, integer(p, "type"), integer(p, "id"));
		case "collect/list":
			return favourites(user, p);
		case "houseorder/save":
		case "houseorder/modify":
			return roomOrder(user, p, action.endsWith("modify"));
		case "menuorder/save":
		case "menuorder/modify":
			return foodOrder(user, p, action.endsWith("modify"));
		case "order/list":
			return orderList(user, p);
		case "order/detail":
			return orderDetail(user, integer(p, "id"));
		case "book/cancel":
			return cancelOrder(user, integer(p, "orderid"));
		case "book/delete":
			return deleteOrder(user, integer(p, "orderid"));
		case "wallet/detail": {
			JsonObject answer = ok();
			answer.addProperty("balance", user.balance);
			answer.addProperty("spending", user.spending);
			return answer;
		}
		case "wallet/list":
			return walletList(user, p);
		case "wallet/extract":
			return extract(user, p);
		case "alipay/detail":
			return alipayDetail();
		case "order/save":
			return rechargeOrder(user, string(p, "price"));
		}
		return fail("未知请求");
	}

	// ---- accounts ----

	private JsonObject login(JsonObject p) {
		User user = userByMobile(string(p, "mobile"));
		if (user == null) {
			return fail("用户不存在");
		}
		if (!user.password.equals(string(p, "password"))) {
			return fail("密码错误");
		}
		JsonObject answer = ok();
		answer.addProperty("userId", user.id);
		answer.addProperty("secrettoken", user.token);
		answer.addProperty("name", user.name);
		return answer;
	}

	private JsonObject mobileCheck(JsonObject p) {
		boolean registered = userByMobile(string(p, "mobile")) != null;
		if (integer(p, "type") == 1) {
			return registered ? fail("该手机号已注册") : ok();
		}
		return registered ? ok() : fail("该手机号未注册");
	}

	private JsonObject register(JsonObject p) {
		if (userByMobile(string(p, "mobile")) != null) {
			return fail("该手机号已注册");
		}
		User user = new User();
		user.id = data.users.get(data.users.size() - 1).id + 1;
		user.mobile = string(p, "mobile");
		user.password = string(p, "password");
		user.name = string(p, "name");
		user.company = string(p, "company");
		user.openbank = string(p, "openbank");
		user.token = UUID.randomUUID().toString();
		data.users.add(user);
		JsonObject answer = ok();
		answer.addProperty("userId", user.id);
		answer.addProperty("secrettoken", user.token);
		return answer;
	}

	private JsonObject findPassword(JsonObject p) {
		User user = userByMobile(string(p, "mobile"));
		if (user == null) {
			return fail("该手机号未注册");
		}
		user.password = string(p, "password");
		user.token = UUID.randomUUID().toString();
		return ok();
	}

	private JsonObject modifyPassword(JsonObject p) {
		User user = userById(integer(p, "userId"));
		if (user == null || !user.password.equals(string(p, "password"))) {
			return fail("原密码错误");
		}
		user.password = string(p, "newpassword");
		user.token = UUID.randomUUID().toString();
		JsonObject answer = ok();
		answer.addProperty("secrettoken", user.token);
		return answer;
	}

	// ---- hotel ----

	private JsonObject campaigns(User user) {
		JsonObject answer = ok();
		answer.addProperty("phone", data.phone);
		answer.addProperty("housediscount", data.housediscount);
		answer.addProperty("menudiscount", data.menudiscount);
		answer.addProperty("isaccept", user.isaccept);
		answer.add("records", gson.toJsonTree(data.campaigns));
		return answer;
	}

	private List<JsonElement> roomRecords(User user, Iterable<Room> rooms) {
		List<JsonElement> records = new ArrayList<JsonElement>();
		for (Room room : rooms) {
			JsonObject record = gson.toJsonTree(room).getAsJsonObject();
			record.remove("inventory");
			record.addProperty("iscollect", user.favouriteRooms.contains(room.id) ? 1 : 0);
			records.add(record);
		}
		return records;
	}

	private List<JsonElement> dishRecords(User user, Iterable<Dish> dishes) {
		List<JsonElement> records = new ArrayList<JsonElement>();
		for (Dish dish : dishes) {
			JsonObject record = gson.toJsonTree(dish).getAsJsonObject();
			record.addProperty("iscollect", user.favouriteDishes.contains(dish.id) ? 1 : 0);
			records.add(record);
		}
		return records;
	}

	/** totalCount and the records from start, at most limit of them. */
	private JsonObject page(List<JsonElement> all, JsonObject p) {
		int start = Math.max(0, integer(p, "start"));
		int end = Math.min(all.size(), start + Math.max(0, integer(p, "limit")));
		JsonArray records = new JsonArray();
		for (int i = start; i < end; i++) {
			records.add(all.get(i));
		}
		JsonObject answer = ok();
		answer.addProperty("totalCount", all.size());
		answer.add("records", records);
		return answer;
	}

	private JsonObject inventory(int houseid) {
		int free;
		if (houseid == 0) {
			free = data.freeTables;
		} else {
			Room room = roomById(houseid);
			if (room == null) {
				return fail("房型不存在");
			}
			free = room.inventory;
		}
		JsonObject answer = ok();
		answer.addProperty("inventory", free);
		return answer;
	}

	private JsonObject collect(User user, String action, int type, int id) {
		Set<Integer> favourites = type == 2 ? user.favouriteRooms : user.favouriteDishes;
		if (type == 2 ? roomById(id) == null : dishById(id) == null) {
			return fail("收藏对象不存在");
		}
		if (action.equals("collect/save")) {
			favourites.add(id);
		} else if (action.equals("collect/cancel")) {
			favourites.remove(id);
		}
		JsonObject answer = ok();
		answer.addProperty("flag", favourites.contains(id) ? 1 : 0);
		return answer;
	}

	private JsonObject favourites(User user, JsonObject p) {
		if (integer(p, "type") == 2) {
			List<Room> rooms = new ArrayList<Room>();
			for (int id : user.favouriteRooms) {
				rooms.add(roomById(id));
			}
			return page(roomRecords(user, rooms), p);
		}
		List<Dish> dishes = new ArrayList<Dish>();
		for (int id : user.favouriteDishes) {
			dishes.add(dishById(id));
		}
		return page(dishRecords(user, dishes), p);
	}

	// ---- orders ----

	private JsonObject roomOrder(User user, JsonObject p, boolean modify) {
		Room room = roomById(integer(p, "roomId"));
		if (room == null) {
			return fail("房型不存在");
		}
		Order order = modify ? orderOf(user, integer(p, "orderid")) : new Order();
		if (order == null || order.ispay == 1 || order.ispay == 3) {
			return fail("订单不可修改");
		}
		int rooms = integer(p, "roomCount");
		int held = modify && order.roomId == room.id ? order.housenum : 0;
		if (rooms < 1 || rooms > room.inventory + held) {
			return fail("房间不足");
		}
		String error = payIfAsked(user, p, 6);
		if (error != null) {
			return fail(error);
		}
		if (modify) {
			roomById(order.roomId).inventory += order.housenum;
		}
		room.inventory -= rooms;
		order.type = 1;
		order.roomId = room.id;
		order.housenum = rooms;
		order.thumbnail = room.thumbnail;
		order.entertime = string(p, "enterDate");
		order.leavetime = string(p, "exitDate");
		return saveOrder(user, order, p, modify);
	}

	private JsonObject foodOrder(User user, JsonObject p, boolean modify) {
		Order order = modify ? orderOf(user, integer(p, "orderid")) : new Order();
		if (order == null || order.ispay == 1 || order.ispay == 3) {
			return fail("订单不可修改");
		}
		int tables = integer(p, "tableCount");
		int held = modify ? order.tablenum : 0;
		if (tables < 1 || tables > data.freeTables + held) {
			return fail("餐桌不足");
		}
		FoodLine[] foods = gson.fromJson(string(p, "foodList"), FoodLine[].class);
		if (foods == null || foods.length == 0) {
			return fail("请选择菜品");
		}
		String error = payIfAsked(user, p, 5);
		if (error != null) {
			return fail(error);
		}
		data.freeTables += held - tables;
		order.type = 2;
		order.tablenum = tables;
		order.foods = new ArrayList<FoodLine>();
		for (FoodLine food : foods) {
			order.foods.add(food);
		}
		Dish first = dishById(foods[0].id);
		order.thumbnail = first == null ? null : first.thumbnail;
		return saveOrder(user, order, p, modify);
	}

	/** Pays the price from the wallet when type is 1; null, or the reason it cannot. */
	private String payIfAsked(User user, JsonObject p, int status) {
		if (integer(p, "type") != 1) {
			return null;
		}
		double price = Double.parseDouble(string(p, "price"));
		if (price > user.balance) {
			return "余额不足";
		}
		user.balance -= price;
		user.spending += price;
		addWalletEntry(user, status, -price);
		return null;
	}

	private JsonObject saveOrder(User user, Order order, JsonObject p, boolean modify) {
		order.userId = user.id;
		order.ispay = integer(p, "type") == 1 ? 1 : 2;
		order.name = string(p, "name");
		order.phone = string(p, "mobile");
		order.peoplenum = integer(p, "personCount");
		order.arrivetime = string(p, "time");
		order.totalprice = string(p, "price");
		if (!modify) {
			order.id = ++nextId;
			order.createtime = now("yyyy-MM-dd HH:mm:ss");
			orders.add(order);
		}
		JsonObject answer = ok();
		answer.addProperty("orderid", order.id);
		return answer;
	}

	private JsonObject orderList(User user, JsonObject p) {
		List<JsonElement> records = new ArrayList<JsonElement>();
		for (int i = orders.size() - 1; i >= 0; i--) {
			Order order = orders.get(i);
			if (order.userId == user.id && !order.deleted) {
				JsonObject record = gson.toJsonTree(order).getAsJsonObject();
				record.remove("foods");
				record.remove("deleted");
				record.remove("userId");
				record.remove("roomId");
				records.add(record);
			}
		}
		return page(records, p);
	}

	private JsonObject orderDetail(User user, int id) {
		Order order = orderOf(user, id);
		if (order == null) {
			return fail("订单不存在");
		}
		JsonArray records = new JsonArray();
		if (order.type == 1) {
			Room room = roomById(order.roomId);
			JsonObject record = new JsonObject();
			record.addProperty("orderid", room.id);
			record.addProperty("name", room.name);
			record.addProperty("number", order.housenum);
			record.addProperty("price", room.price);
			record.addProperty("images", room.images);
			records.add(record);
		} else {
			for (FoodLine food : order.foods) {
				Dish dish = dishById(food.id);
				JsonObject record = gson.toJsonTree(dish).getAsJsonObject();
				record.addProperty("orderid", food.id);
				record.addProperty("number", food.number);
				record.addProperty("iscollect", user.favouriteDishes.contains(food.id) ? 1 : 0);
				records.add(record);
			}
		}
		JsonObject answer = ok();
		answer.add("records", records);
		return answer;
	}

	private JsonObject cancelOrder(User user, int id) {
		Order order = orderOf(user, id);
		if (order == null || order.ispay != 2) {
			return fail("只能取消已预订的订单");
		}
		order.ispay = 3;
		if (order.type == 1) {
			roomById(order.roomId).inventory += order.housenum;
		} else {
			data.freeTables += order.tablenum;
		}
		return ok();
	}

	private JsonObject deleteOrder(User user, int id) {
		Order order = orderOf(user, id);
		if (order == null || order.ispay == 1) {
			return fail("已支付的订单不能删除");
		}
		if (order.ispay == 2) {
			cancelOrder(user, id);
		}
		order.deleted = true;
		return ok();
	}

	// ---- wallet ----

	private void addWalletEntry(User user, int status, double price) {
		WalletEntry entry = new WalletEntry();
		entry.userId = user.id;
		entry.status = status;
		entry.price = price;
		entry.day = now("yyyy-MM-dd");
		entry.createtime = now("HH:mm");
		walletEntries.add(entry);
	}

	private JsonObject walletList(User user, JsonObject p) {
		Map<String, JsonArray> days = new LinkedHashMap<String, JsonArray>();
		for (int i = walletEntries.size() - 1; i >= 0; i--) {
			WalletEntry entry = walletEntries.get(i);
			if (entry.userId == user.id) {
				if (!days.containsKey(entry.day)) {
					days.put(entry.day, new JsonArray());
				}
				JsonObject record = new JsonObject();
				record.addProperty("status", entry.status);
				record.addProperty("price", entry.price);
				record.addProperty("createtime", entry.createtime);
				days.get(entry.day).add(record);
			}
		}
		List<JsonElement> records = new ArrayList<JsonElement>();
		for (Map.Entry<String, JsonArray> day : days.entrySet()) {
			JsonObject record = new JsonObject();
			record.addProperty("createtime", day.getKey());
			record.add("walletList", day.getValue());
			records.add(record);
		}
		return page(records, p);
	}

	private JsonObject extract(User user, JsonObject p) {
		double price = Double.parseDouble(string(p, "price"));
		if (price <= 0 || price > user.balance) {
			return fail("余额不足");
		}
		user.balance -= price;
		addWalletEntry(user, 4, -price);
		return ok();
	}

	private JsonObject alipayDetail() {
		JsonObject partner = new JsonObject();
		// The partner and seller values are fixed, and the key pair is made fresh each time the
		// server starts, so they belong to no real payment account.
		partner.addProperty("partnerId", "2088000000000001");
		partner.addProperty("sellerId", "pay@hotel.example");
		partner.addProperty("privateKey", Base64.getEncoder().encodeToString(alipayKeyPair.getPrivate().getEncoded()));
		partner.addProperty("publicKey", Base64.getEncoder().encodeToString(alipayKeyPair.getPublic().getEncoded()));
		JsonObject answer = ok();
		answer.addProperty("object", partner.toString());
		return answer;
	}

	private JsonObject rechargeOrder(User user, String price) {
		if (price == null || Double.parseDouble(price) <= 0) {
			return fail("充值金额错误");
		}
		String orderNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (++nextId);
		rechargeOrders.put(orderNo, new String[] { String.valueOf(user.id), price, "unpaid" });
		JsonObject answer = ok();
		answer.addProperty("orderNo", orderNo);
		return answer;
	}

	// ---- helpers ----

	private User authenticated(JsonObject p) {
		User user = userById(integer(p, "userId"));
		return user != null && user.token.equals(string(p, "secrettoken")) ? user : null;
	}

	private User userByMobile(String mobile) {
		for (User user : data.users) {
			if (user.mobile.equals(mobile)) {
				return user;
			}
		}
		return null;
	}

	private User userById(int id) {
		for (User user : data.users) {
			if (user.id == id) {
				return user;
			}
		}
		return null;
	}

	private Room roomById(int id) {
		for (Room room : data.rooms) {
			if (room.id == id) {
				return room;
			}
		}
		return null;
	}

	private Dish dishById(int id) {
		for (Dish dish : data.dishes) {
			if (dish.id == id) {
				return dish;
			}
		}
		return null;
	}

	private Order orderOf(User user, int id) {
		for (Order order : orders) {
			if (order.id == id && order.userId == user.id && !order.deleted) {
				return order;
			}
		}
		return null;
	}

	private static String string(JsonObject p, String name) {
		JsonElement value = p.get(name);
		return value == null || value.isJsonNull() ? null : value.getAsString();
	}

	private static int integer(JsonObject p, String name) {
		JsonElement value = p.get(name);
		return value == null || value.isJsonNull() ? 0 : value.getAsInt();
	}

	private static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	private static JsonObject ok() {
		JsonObject answer = new JsonObject();
		answer.addProperty("success", true);
		return answer;
	}

	/** Carries totalCount and records too, since some callers read them before success. */
	private static JsonObject fail(String reason) {
		JsonObject answer = new JsonObject();
		answer.addProperty("success", false);
		answer.addProperty("reason", reason);
		answer.addProperty("totalCount", 0);
		answer.add("records", new JsonArray());
		return answer;
	}

	/** A plain 64x64 PNG whose single colour comes from the image's name. */
	private static byte[] png(String name) throws IOException {
		// Every image path gets a made-up 64x64 PNG of one flat colour rather than a stored
		// picture of the hotel. The colour comes from the CRC32 of the path, so one path always
		// gets the same colour. The mask and the OR keep each channel between 0x40 and 0x7F.
		CRC32 crc = new CRC32();
		crc.update(name.getBytes(StandardCharsets.UTF_8));
		int rgb = (int) crc.getValue() & 0x7f7f7f | 0x404040;
		int size = 64;
		byte[] raw = new byte[size * (1 + size * 3)];
		for (int y = 0, i = 0; y < size; y++) {
			raw[i++] = 0;
			for (int x = 0; x < size; x++) {
				raw[i++] = (byte) (rgb >> 16);
				raw[i++] = (byte) (rgb >> 8);
				raw[i++] = (byte) rgb;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		byte[] buffer = new byte[raw.length];
		int length = deflater.deflate(buffer);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		header.write(new byte[] { 0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0 });
		chunk(out, "IHDR", header.toByteArray());
		byte[] idat = new byte[length];
		System.arraycopy(buffer, 0, idat, 0, length);
		chunk(out, "IDAT", idat);
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
		byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
		out.write(new byte[] { (byte) (body.length >> 24), (byte) (body.length >> 16), (byte) (body.length >> 8), (byte) body.length });
		out.write(typeBytes);
		out.write(body);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(body);
		long value = crc.getValue();
		out.write(new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value });
	}
}
