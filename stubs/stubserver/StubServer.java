/*
 * Stand-in for the app's server (the xChe-Terminal API and its fileServer), for trying the app
 * and for tests. It is not part of the app. Everything is kept in memory; the fixed dictionaries
 * and the seed data come from stubserver/data.json on the class path.
 *
 * Run: mvn -q compile exec:java -Dexec.args="8080"  (listens on 127.0.0.1, port 8080 by default)
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * 服务端替身：/xChe-Terminal/&lt;path&gt; (the 40 API paths, all POST), POST /fileServer/images/upload and
 * GET /fileServer/&lt;path&gt;. The public methods below the HTTP part are what no app call covers
 * (the SMS the server would send, the worker's side of an order, the payment gateway's
 * confirmation); tests call them in-process.
 */
public class StubServer implements HttpHandler {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final String API = "/xChe-Terminal/";
	private static final String FILES = "/fileServer/";
	private static final String UPLOAD = "/fileServer/images/upload";

	/** The calls that take the consumer from the session (auth column S of the API notes). */
	private static final Set<String> LOGIN_PATHS = new HashSet<String>(Arrays.asList(
			"consumer/setClientId", "consumer/logout", "consumer/carAdd", "consumer/carDelete",
			"consumer/setDefaultCar", "consumer/carList", "consumer/addressAdd",
			"consumer/setDefaultAddress", "consumer/addressList", "consumer/addressDelete",
			"consumer/couponObtainList", "consumer/redpacketObtainList",
			"consumer/redpacketConsumeList", "indent/consumerAdd", "indent/consumerTodo",
			"indent/consumerHistory", "indent/detail", "indent/cancel", "indent/onlinePay",
			"indent/getPraise", "indent/getImprovement", "indent/setPraise",
			"indent/setImprovement", "washCard/onlinePay", "washCard/myCardList",
			"washCard/consumeHistory", "washCard/activeCard"));

	/** 用户 */
	private static class Consumer {
		String id;
		String phone;
		String clientId;
		/** index 0 is the default car / address */
		List<JSONObject> cars = new ArrayList<JSONObject>();
		List<JSONObject> addresses = new ArrayList<JSONObject>();
		List<JSONObject> coupons = new ArrayList<JSONObject>();
		/** red-packet ledger: obtained and spent */
		List<JSONObject> redpacketsIn = new ArrayList<JSONObject>();
		List<JSONObject> redpacketsOut = new ArrayList<JSONObject>();
		List<JSONObject> cards = new ArrayList<JSONObject>();
		List<JSONObject> cardUses = new ArrayList<JSONObject>();
	}

	private final JSONObject data;
	private final Random random = new Random();
	private HttpServer server;
	private int seq = 1000;

	private final Map<String, Consumer> consumers = new HashMap<String, Consumer>(); // by phone
	private final Map<String, String> codes = new HashMap<String, String>(); // phone -> verify code
	private final Map<String, String> sessions = new HashMap<String, String>(); // token -> phone
	private final Map<String, JSONObject> orders = new LinkedHashMap<String, JSONObject>(); // by indentId, oldest first
	private final Map<String, Integer> booked = new HashMap<String, Integer>(); // "neighborhoodId bespeakTime" -> orders
	private final Map<String, String> praises = new HashMap<String, String>(); // indentId -> reason
	private final Map<String, String> improvements = new HashMap<String, String>(); // indentId -> reason
	private final Set<String> usedKeys = new HashSet<String>(); // activation keys
	private final Map<String, JSONObject> payments = new LinkedHashMap<String, JSONObject>(); // pending, by ref
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>(); // relative path -> bytes
	private final Map<String, Boolean> failing = new HashMap<String, Boolean>(); // API path -> as HTTP error

	private StubServer(JSONObject data) {
		this.data = data;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		StubServer stub = start(port);
		System.out.println("StubServer listening on http://127.0.0.1:" + stub.getPort() + "/");
	}

	/** Starts a server on 127.0.0.1 (port 0 = a free port) with fresh state from data.json. */
	public static StubServer start(int port) throws IOException {
		InputStream in = StubServer.class.getResourceAsStream("data.json");
		if (in == null) {
			throw new IOException("stubserver/data.json is not on the class path");
		}
		StubServer stub = new StubServer(JSON.parseObject(new String(readAll(in), UTF8)));
		stub.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		stub.server.createContext("/", stub);
		stub.server.start();
		return stub;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	// ---------------------------------------------------------------------------------------
	// HTTP

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = readAll(ex.getRequestBody());
			if (path.startsWith(API)) {
				Map<String, String> params = new HashMap<String, String>();
				parseForm(ex.getRequestURI().getRawQuery(), params);
				String type = ex.getRequestHeaders().getFirst("Content-Type");
				if (type != null && type.contains("x-www-form-urlencoded")) {
					parseForm(new String(body, UTF8), params);
				}
				String apiPath = path.substring(API.length());
				Boolean asHttpError = failing.remove(apiPath);
				JSONObject answer = asHttpError == null ? api(apiPath, params, session(ex)) : fail("server error");
				if (Boolean.TRUE.equals(asHttpError)) {
					send(ex, 500, "text/plain", "server error".getBytes(UTF8));
				} else if (answer == null) {
					send(ex, 404, "application/json;charset=UTF-8", json(fail("unknown path " + path)));
				} else {
					send(ex, 200, "application/json;charset=UTF-8", json(answer));
				}
			} else if (path.equals(UPLOAD) && "POST".equals(ex.getRequestMethod())) {
				JSONObject answer = upload(ex.getRequestHeaders().getFirst("Content-Type"), body);
				send(ex, 200, "application/json;charset=UTF-8", json(answer));
			} else if (path.startsWith(FILES) && "GET".equals(ex.getRequestMethod())) {
				String file = path.substring(FILES.length());
				byte[] bytes = uploads.get(file);
				if (bytes == null && file.startsWith("pic/") && !file.contains("..")) {
					InputStream in = StubServer.class.getResourceAsStream(file);
					if (in != null) {
						bytes = readAll(in);
					}
				}
				if (bytes == null) {
					send(ex, 404, "text/plain", "not found".getBytes(UTF8));
				} else {
					send(ex, 200, contentType(file), bytes);
				}
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(UTF8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "application/json;charset=UTF-8", json(fail(e.toString())));
		}
	}

	/** The token of a valid session from the Cookie header(s), or null. */
	private String session(HttpExchange ex) {
		List<String> cookies = ex.getRequestHeaders().get("Cookie");
		if (cookies != null) {
			for (String header : cookies) {
				for (String cookie : header.split(";")) {
					cookie = cookie.trim();
					if (cookie.startsWith("JSESSIONID=")) {
						String token = cookie.substring("JSESSIONID=".length());
						if (sessions.containsKey(token)) {
							return token;
						}
					}
				}
			}
		}
		return null;
	}

	private JSONObject api(String path, Map<String, String> p, String token) {
		Consumer c = token == null ? null : consumers.get(sessions.get(token));
		if (LOGIN_PATHS.contains(path) && c == null) {
			return fail("no login!");
		}
		switch (path) {
		// consumer
		case "consumer/verifyCode":
		case "consumer/sendSoundVerifyCode":
			return sendCode(p.get("phone"));
		case "consumer/login":
			return login(p, token);
		case "consumer/setClientId":
			if (p.get("clientId") != null) {
				c.clientId = p.get("clientId");
			}
			return ok("设置成功");
		case "consumer/logout":
			sessions.remove(token);
			return ok("退出成功");
		case "consumer/lastAppPacket":
			JSONObject version = data.getJSONObject("appVersion");
			return ok("").fluentPut("versionCode", version.getIntValue("versionCode"))
					.fluentPut("url", version.getString("url"));
		case "consumer/carAdd":
			return carAdd(c, p);
		case "consumer/carDelete":
			return remove(c.cars, p.get("carId"), "删除成功", "车辆不存在");
		case "consumer/setDefaultCar":
			return setDefault(c.cars, p.get("carId"), "车辆不存在");
		case "consumer/carList":
			return ok("").fluentPut("carList", c.cars);
		case "consumer/addressAdd":
			return addressAdd(c, p);
		case "consumer/setDefaultAddress":
			return setDefault(c.addresses, p.get("addressId"), "地址不存在");
		case "consumer/addressList":
			return ok("").fluentPut("addressList", c.addresses);
		case "consumer/addressDelete":
			return remove(c.addresses, p.get("addressId"), "删除成功", "地址不存在");
		case "consumer/couponObtainList":
			return ok("").fluentPut("couponList", coupons(c));
		case "consumer/redpacketObtainList":
			return ok("").fluentPut("total", score(c)).fluentPut("redpacketList", newestFirst(c.redpacketsIn));
		case "consumer/redpacketConsumeList":
			return ok("").fluentPut("redpacketList", newestFirst(c.redpacketsOut));
		// indent
		case "indent/consumerAdd":
			return indentAdd(c, p);
		case "indent/consumerTodo":
			return ok("").fluentPut("indentList", indentList(c, true));
		case "indent/consumerHistory":
			return ok("").fluentPut("indentList", indentList(c, false));
		case "indent/detail":
			JSONObject indent = order(c, p.get("indentId"));
			return indent == null ? fail("订单不存在") : ok("").fluentPut("indent", indent);
		case "indent/cancel":
			return cancel(c, p.get("indentId"));
		case "indent/onlinePay":
			return indentPay(c, p);
		case "indent/getPraise":
			return getReason(c, p.get("indentId"), praises);
		case "indent/getImprovement":
			return getReason(c, p.get("indentId"), improvements);
		case "indent/setPraise":
			return setReason(c, p.get("indentId"), p.get("reason"), praises);
		case "indent/setImprovement":
			return setReason(c, p.get("indentId"), p.get("reason"), improvements);
		// dict, rule, marketing
		case "dict/indentIdeaTypeList":
			return ideaTypes(p.get("ideaType"));
		case "dict/deptList":
			return ok("").fluentPut("deptList", data.getJSONArray("cities"));
		case "dict/neighborhoodList":
			return ok("").fluentPut("neighborhoodList", neighborhoods(p.get("cityId"), p.get("lon"), p.get("lat"), null));
		case "dict/neighborhoodSearchList":
			return ok("").fluentPut("neighborhoodList", neighborhoods(p.get("cityId"), null, null, p.get("search")));
		case "dict/deptBespeakTimeList":
			return bespeakTimes(p.get("neighborhoodId"));
		case "dict/carCategory":
			return carCategory(p.get("id"));
		case "rule/carLimitByCarNum":
			String limitDate = limitDate(p.get("carNum"));
			return limitDate == null ? fail("没有车牌号的限行日") : ok("").fluentPut("limitDate", limitDate);
		case "marketing/consumerAdList":
			return ok("").fluentPut("adList", data.getJSONArray("ads"));
		// washCard
		case "washCard/cardProjectList":
			return cardProjects();
		case "washCard/onlinePay":
			return cardPay(c, p);
		case "washCard/myCardList":
			return ok("").fluentPut("cardList", c.cards);
		case "washCard/consumeHistory":
			return ok("").fluentPut("cardUseList", newestFirst(c.cardUses));
		case "washCard/activeCard":
			return activeCard(c, p.get("activityKey"));
		default:
			return null;
		}
	}

	// ---------------------------------------------------------------------------------------
	// consumer

	private JSONObject sendCode(String phone) {
		if (phone == null || !phone.matches("1\\d{10}")) {
			return fail("请输入正确的手机号");
		}
		// One code per phone: it stays valid, because the app replays it on every silent login.
		String code = codes.get(phone);
		if (code == null) {
			code = String.format("%06d", random.nextInt(1000000));
			codes.put(phone, code);
		}
		System.out.println("SMS to " + phone + ": " + code);
		return ok("验证码已发送");
	}

	private JSONObject login(Map<String, String> p, String token) {
		String phone = p.get("phone");
		String code = p.get("verifyCode");
		if (phone == null || code == null || !code.equals(codes.get(phone))) {
			return fail("验证码错误");
		}
		Consumer c = consumers.get(phone);
		if (c == null) {
			c = newConsumer(phone);
		}
		if (p.get("clientId") != null) {
			c.clientId = p.get("clientId");
		}
		// A valid session of the same phone is kept; earlier tokens stay valid until logout.
		if (token == null || !phone.equals(sessions.get(token))) {
			token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
			sessions.put(token, phone);
		}
		return ok("登录成功").fluentPut("session", token).fluentPut("consumer", consumerJson(c));
	}

	private Consumer newConsumer(String phone) {
		Consumer c = new Consumer();
		c.id = nextId();
		c.phone = phone;
		JSONObject seed = data.getJSONObject("newConsumer");
		for (Object o : seed.getJSONArray("coupons")) {
			JSONObject coupon = (JSONObject) o;
			c.coupons.add(new JSONObject().fluentPut("id", nextId()).fluentPut("name", coupon.getString("name"))
					.fluentPut("price", coupon.getDoubleValue("price")).fluentPut("status", 0)
					.fluentPut("endTime", day(coupon.getIntValue("validDays")) + " 23:59:59"));
		}
		for (Object o : seed.getJSONArray("redpackets")) {
			JSONObject redpacket = (JSONObject) o;
			c.redpacketsIn.add(new JSONObject().fluentPut("id", nextId()).fluentPut("type", redpacket.getIntValue("type"))
					.fluentPut("price", redpacket.getDoubleValue("price")).fluentPut("obtainTime", now()));
		}
		consumers.put(phone, c);
		return c;
	}

	/** The consumer as login answers it, with the computed counts. */
	private JSONObject consumerJson(Consumer c) {
		int couponNum = 0;
		for (JSONObject coupon : coupons(c)) {
			if (coupon.getIntValue("status") == 0) {
				couponNum++;
			}
		}
		return new JSONObject().fluentPut("id", c.id).fluentPut("phone", c.phone).fluentPut("score", score(c))
				.fluentPut("couponNum", couponNum).fluentPut("cardNum", cardNum(c))
				.fluentPut("indentNum", indentNum(c)).fluentPut("carList", c.cars)
				.fluentPut("addressList", c.addresses);
	}

	/** Orders placed (the first one has the first-order price). */
	private int indentNum(Consumer c) {
		int num = 0;
		for (JSONObject order : orders.values()) {
			if (c.id.equals(order.getString("consumerId"))) {
				num++;
			}
		}
		return num;
	}

	private JSONObject carAdd(Consumer c, Map<String, String> p) {
		String carNum = p.get("carNum");
		if (carNum == null || carNum.isEmpty()) {
			return fail("请输入车牌号");
		}
		for (JSONObject car : c.cars) {
			if (carNum.equals(car.getString("carNum"))) {
				return fail("该车辆已存在");
			}
		}
		JSONObject car = new JSONObject().fluentPut("id", nextId()).fluentPut("carNum", carNum)
				.fluentPut("carModel", p.get("carModel")).fluentPut("carColor", p.get("carColor"))
				.fluentPut("carModelId", p.get("carModelId"));
		add(c.cars, car, "true".equals(p.get("isDefault")));
		return ok("添加成功");
	}

	private JSONObject addressAdd(Consumer c, Map<String, String> p) {
		JSONObject neighborhood = find(data.getJSONArray("neighborhoods"), "id", p.get("neighborthId"));
		if (neighborhood == null) {
			return fail("请选择小区");
		}
		String remark = p.get("addressRemark");
		if (remark == null || remark.isEmpty()) {
			return fail("请填写详细地址");
		}
		JSONObject address = new JSONObject().fluentPut("id", nextId())
				.fluentPut("name", neighborhood.getString("name"))
				.fluentPut("neighborthId", neighborhood.getString("id"))
				.fluentPut("localName", p.get("localName")).fluentPut("addressRemark", remark)
				.fluentPut("lon", neighborhood.getString("lon")).fluentPut("lat", neighborhood.getString("lat"));
		add(c.addresses, address, "true".equals(p.get("isDefault")));
		return ok("添加成功");
	}

	/** Adds to a car or address list; the default (or the first entry) goes to index 0. */
	private void add(List<JSONObject> list, JSONObject item, boolean isDefault) {
		if (isDefault || list.isEmpty()) {
			list.add(0, item);
		} else {
			list.add(item);
		}
		markDefault(list);
	}

	private JSONObject setDefault(List<JSONObject> list, String id, String missing) {
		JSONObject item = find(list, "id", id);
		if (item == null) {
			return fail(missing);
		}
		list.remove(item);
		list.add(0, item);
		markDefault(list);
		return ok("设置成功");
	}

	private JSONObject remove(List<JSONObject> list, String id, String done, String missing) {
		JSONObject item = find(list, "id", id);
		if (item == null) {
			return fail(missing);
		}
		list.remove(item);
		markDefault(list);
		return ok(done);
	}

	private void markDefault(List<JSONObject> list) {
		for (int i = 0; i < list.size(); i++) {
			list.get(i).put("isDefault", i == 0);
		}
	}

	/** Usable coupons first (the pay screen applies couponList[0]); a coupon past endTime is status 2. */
	private List<JSONObject> coupons(Consumer c) {
		List<JSONObject> usable = new ArrayList<JSONObject>();
		List<JSONObject> others = new ArrayList<JSONObject>();
		for (JSONObject coupon : c.coupons) {
			if (coupon.getIntValue("status") == 0 && coupon.getString("endTime").compareTo(now()) < 0) {
				coupon.put("status", 2);
			}
			(coupon.getIntValue("status") == 0 ? usable : others).add(coupon);
		}
		usable.addAll(others);
		return usable;
	}

	/** Red-packet balance: obtained minus spent. */
	private double score(Consumer c) {
		double score = 0;
		for (JSONObject in : c.redpacketsIn) {
			score += in.getDoubleValue("price");
		}
		for (JSONObject out : c.redpacketsOut) {
			score -= out.getDoubleValue("price");
		}
		return score;
	}

	/** Washes left on the cards that have not expired. */
	private int cardNum(Consumer c) {
		int num = 0;
		for (JSONObject card : c.cards) {
			if (card.getString("endTime").compareTo(day(0)) >= 0) {
				num += card.getIntValue("surplusNum");
			}
		}
		return num;
	}

	// ---------------------------------------------------------------------------------------
	// indent

	private JSONObject indentAdd(Consumer c, Map<String, String> p) {
		String carNum = p.get("carNum");
		if (carNum == null || carNum.isEmpty()) {
			return fail("请选择车辆");
		}
		JSONObject neighborhood = find(data.getJSONArray("neighborhoods"), "id", p.get("neighborhoodId"));
		if (neighborhood == null) {
			return fail("请选择小区");
		}
		int washType = "2".equals(p.get("washType")) ? 2 : 1;
		int activeType = "1".equals(p.get("activeType")) ? 1 : 0;
		String bespeakTime;
		if (activeType == 1) {
			// A limit-day wash sends a fixed placeholder time; the day is the plate's limit date.
			String limitDate = limitDate(carNum);
			if (limitDate == null) {
				return fail("没有车牌号的限行日");
			}
			bespeakTime = limitDate + " 00:00:00";
		} else {
			bespeakTime = p.get("bespeakTime");
			int free = freeSlots(neighborhood.getString("id"), bespeakTime);
			if (free < 0) {
				return fail("预约时间无效");
			} else if (free == 0) {
				return fail("该时段已约满");
			}
			String slot = neighborhood.getString("id") + " " + bespeakTime;
			booked.put(slot, booked.containsKey(slot) ? booked.get(slot) + 1 : 1);
		}
		JSONObject prices = data.getJSONObject("prices");
		double price;
		if (indentNum(c) == 0) {
			price = prices.getDoubleValue("firstOrder");
		} else if (activeType == 1) {
			price = prices.getDoubleValue("limitDay");
		} else if (washType == 2) {
			price = prices.getDoubleValue("withInterior");
		} else {
			price = prices.getDoubleValue("regular");
		}
		String remark = p.get("remark");
		String address = neighborhood.getString("name") + (remark == null || remark.isEmpty() ? "" : " " + remark);
		JSONObject order = new JSONObject().fluentPut("indentId", nextId()).fluentPut("consumerId", c.id)
				.fluentPut("phone", c.phone).fluentPut("address", address).fluentPut("carNum", carNum)
				.fluentPut("carModel", p.get("carModel")).fluentPut("carColor", p.get("carColor"))
				.fluentPut("carModelId", p.get("carModelId"))
				.fluentPut("neighborhoodId", neighborhood.getString("id")).fluentPut("remark", remark)
				.fluentPut("soundUrl", p.get("soundUrl")).fluentPut("createTime", now())
				.fluentPut("bespeakTime", bespeakTime).fluentPut("activeType", activeType)
				.fluentPut("washType", washType).fluentPut("price", price).fluentPut("status", 0)
				.fluentPut("serviceStatus", 0).fluentPut("payStatus", 0).fluentPut("payType", 0)
				.fluentPut("payPrice", 0.0).fluentPut("redpacketPrice", 0.0).fluentPut("giveRedpacket", 0.0)
				.fluentPut("serviceBeginImageList", new JSONArray())
				.fluentPut("serviceEndImageList", new JSONArray());
		orders.put(order.getString("indentId"), order);
		return ok("下单成功").fluentPut("indentList", Collections.singletonList(order));
	}

	/** Todo = status 0; history = done (1) and cancelled (2); newest first. */
	private List<JSONObject> indentList(Consumer c, boolean todo) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject order : orders.values()) {
			if (c.id.equals(order.getString("consumerId")) && (order.getIntValue("status") == 0) == todo) {
				list.add(0, order);
			}
		}
		return list;
	}

	/** The consumer's own order, or null. */
	private JSONObject order(Consumer c, String indentId) {
		JSONObject order = indentId == null ? null : orders.get(indentId);
		return order != null && c.id.equals(order.getString("consumerId")) ? order : null;
	}

	private JSONObject cancel(Consumer c, String indentId) {
		JSONObject order = order(c, indentId);
		if (order == null) {
			return fail("订单不存在");
		}
		if (order.getIntValue("status") != 0) {
			return fail("订单已结束");
		}
		if (order.getIntValue("serviceStatus") != 0 || order.getIntValue("payStatus") != 0) {
			return fail("订单已开始服务，不能取消");
		}
		order.put("status", 2);
		if (order.getIntValue("activeType") == 0) {
			String slot = order.getString("neighborhoodId") + " " + order.getString("bespeakTime");
			booked.put(slot, booked.get(slot) - 1);
		}
		dropPayments(indentId);
		return ok("订单已取消");
	}

	private JSONObject indentPay(Consumer c, Map<String, String> p) {
		JSONObject order = order(c, p.get("indentId"));
		if (order == null) {
			return fail("订单不存在");
		}
		if (order.getIntValue("status") != 0 || order.getIntValue("payStatus") != 0) {
			return fail("订单不能支付");
		}
		String payType = p.get("payType");
		if ("6".equals(payType)) {
			// Wash card: settled here at once. The card that expires first is used.
			JSONObject card = null;
			for (JSONObject each : c.cards) {
				if (each.getIntValue("surplusNum") > 0 && each.getString("endTime").compareTo(day(0)) >= 0
						&& (card == null || each.getString("endTime").compareTo(card.getString("endTime")) < 0)) {
					card = each;
				}
			}
			if (card == null) {
				return fail("没有可用的洗车卡");
			}
			card.put("surplusNum", card.getIntValue("surplusNum") - 1);
			c.cardUses.add(new JSONObject().fluentPut("name", card.getString("name")).fluentPut("consumeNum", 1)
					.fluentPut("createTime", now()).fluentPut("indentId", order.getString("indentId")));
			paid(order, 6, 0, 0, null);
			return ok("支付成功");
		}
		if (!"2".equals(payType) && !"3".equals(payType)) {
			return fail("不支持的支付方式");
		}
		double redpacket = number(p.get("redpacket"));
		String couponId = p.get("couponId");
		String refused = checkDiscounts(c, couponId, redpacket);
		if (refused != null) {
			return fail(refused);
		}
		// Alipay / WeChat: pending until the gateway's confirmation (confirmPayment).
		dropPayments(order.getString("indentId"));
		JSONObject payment = new JSONObject().fluentPut("ref", "P" + nextId()).fluentPut("phone", c.phone)
				.fluentPut("indentId", order.getString("indentId")).fluentPut("payType", Integer.parseInt(payType))
				.fluentPut("payPrice", number(p.get("payPrice"))).fluentPut("redpacket", redpacket)
				.fluentPut("couponId", couponId);
		payments.put(payment.getString("ref"), payment);
		String subject = "洗车订单" + order.getString("indentId");
		JSONObject payParam = "2".equals(payType) ? alipay(payment, subject) : wechat(payment, p.get("appId"));
		return ok("订单已生成").fluentPut("payParam", payParam);
	}

	/** Null when the coupon and red-packet amount can be used, else the reason. */
	private String checkDiscounts(Consumer c, String couponId, double redpacket) {
		if (couponId != null) {
			JSONObject coupon = find(coupons(c), "id", couponId);
			if (coupon == null || coupon.getIntValue("status") != 0) {
				return "优惠券不可用";
			}
		}
		if (redpacket > score(c)) {
			return "红包余额不足";
		}
		return null;
	}

	/** Marks an order paid; a finished service makes it complete. */
	private void paid(JSONObject order, int payType, double payPrice, double redpacket, String couponId) {
		order.put("payType", payType);
		order.put("payPrice", payPrice);
		order.put("redpacketPrice", redpacket);
		order.put("couponId", couponId);
		order.put("payTime", now());
		order.put("payStatus", 1);
		if (order.getIntValue("serviceStatus") == 2) {
			order.put("status", 1);
		}
	}

	private void dropPayments(String indentId) {
		for (JSONObject payment : new ArrayList<JSONObject>(payments.values())) {
			if (indentId.equals(payment.getString("indentId"))) {
				payments.remove(payment.getString("ref"));
			}
		}
	}

	private JSONObject getReason(Consumer c, String indentId, Map<String, String> reasons) {
		if (order(c, indentId) == null) {
			return fail("订单不存在");
		}
		String reason = reasons.get(indentId);
		return ok("").fluentPut("reason", reason == null ? "" : reason);
	}

	private JSONObject setReason(Consumer c, String indentId, String reason, Map<String, String> reasons) {
		JSONObject order = order(c, indentId);
		if (order == null) {
			return fail("订单不存在");
		}
		if (order.getIntValue("serviceStatus") != 2) {
			return fail("服务完成后才能评价");
		}
		if (reasons.containsKey(indentId)) {
			return fail("已经评价过了");
		}
		if (reason == null || reason.isEmpty()) {
			return fail("请填写意见");
		}
		reasons.put(indentId, reason);
		return ok("提交成功");
	}

	// ---------------------------------------------------------------------------------------
	// dict, rule

	/** ideaType 1 = improvement, 2 = praise. */
	private JSONObject ideaTypes(String ideaType) {
		JSONArray ideas = "1".equals(ideaType) ? data.getJSONArray("improvementIdeas")
				: "2".equals(ideaType) ? data.getJSONArray("praiseIdeas") : null;
		if (ideas == null) {
			return fail("意见类型错误");
		}
		List<JSONObject> typeList = new ArrayList<JSONObject>();
		for (Object idea : ideas) {
			typeList.add(new JSONObject().fluentPut("idea", idea));
		}
		return ok("").fluentPut("typeList", typeList);
	}

	/** The city's neighbourhoods (all when the city is unknown), nearest first, or those whose name contains search. */
	private List<JSONObject> neighborhoods(String cityId, String lon, String lat, String search) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Object o : data.getJSONArray("neighborhoods")) {
			JSONObject n = (JSONObject) o;
			if (n.getString("cityId").equals(cityId)) {
				list.add(n);
			}
		}
		if (list.isEmpty()) {
			for (Object o : data.getJSONArray("neighborhoods")) {
				list.add((JSONObject) o);
			}
		}
		if (search != null) {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject n : list) {
				if (n.getString("name").contains(search)) {
					found.add(n);
				}
			}
			return found;
		}
		final double x = number(lon);
		final double y = number(lat);
		if (x != 0 || y != 0) {
			Collections.sort(list, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject a, JSONObject b) {
					return Double.compare(distance(a, x, y), distance(b, x, y));
				}
			});
		}
		return list;
	}

	private static double distance(JSONObject n, double lon, double lat) {
		double dx = n.getDoubleValue("lon") - lon;
		double dy = n.getDoubleValue("lat") - lat;
		return dx * dx + dy * dy;
	}

	private JSONObject bespeakTimes(String neighborhoodId) {
		if (find(data.getJSONArray("neighborhoods"), "id", neighborhoodId) == null) {
			return fail("请选择小区");
		}
		List<JSONObject> bespeakList = new ArrayList<JSONObject>();
		for (int d = 0; d < data.getIntValue("bookingDays"); d++) {
			List<JSONObject> schedulingList = new ArrayList<JSONObject>();
			for (Object time : data.getJSONArray("slots")) {
				int free = freeSlots(neighborhoodId, bespeakTime(day(d), (String) time));
				schedulingList.add(new JSONObject().fluentPut("time", time).fluentPut("canBespeakNum", free));
			}
			bespeakList.add(new JSONObject().fluentPut("bespeakDate", day(d)).fluentPut("schedulingList", schedulingList));
		}
		return ok("").fluentPut("bespeakList", bespeakList);
	}

	/** "2015-06-12" + "9:00-10:00" -> "2015-06-12 09:00:00", as the app builds bespeakTime. */
	private static String bespeakTime(String date, String time) {
		String hour = time.substring(0, time.indexOf(":"));
		return date + " " + (hour.length() == 1 ? "0" + hour : hour) + ":00:00";
	}

	/**
	 * Places left in a slot: capacity minus booked orders, 0 once the slot's hour has begun;
	 * -1 when bespeakTime is no slot of the booking days.
	 */
	private int freeSlots(String neighborhoodId, String bespeakTime) {
		for (int d = 0; d < data.getIntValue("bookingDays"); d++) {
			for (Object time : data.getJSONArray("slots")) {
				if (bespeakTime(day(d), (String) time).equals(bespeakTime)) {
					if (bespeakTime.compareTo(format(new Date(), "yyyy-MM-dd HH:00:00")) <= 0) {
						return 0;
					}
					Integer taken = booked.get(neighborhoodId + " " + bespeakTime);
					return data.getIntValue("slotCapacity") - (taken == null ? 0 : taken);
				}
			}
		}
		return -1;
	}

	private JSONObject carCategory(String brandId) {
		JSONArray brands = data.getJSONArray("carBrands");
		if (brandId == null) {
			List<JSONObject> categoryList = new ArrayList<JSONObject>();
			for (Object o : brands) {
				JSONObject brand = (JSONObject) o;
				categoryList.add(new JSONObject().fluentPut("id", brand.getLongValue("id"))
						.fluentPut("name", brand.getString("name")).fluentPut("initial", brand.getString("initial"))
						.fluentPut("imageUrl", brand.getString("imageUrl")));
			}
			// The brand screen groups by initial in order of appearance.
			Collections.sort(categoryList, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject a, JSONObject b) {
					return a.getString("initial").compareTo(b.getString("initial"));
				}
			});
			return ok("").fluentPut("categoryList", categoryList);
		}
		JSONObject brand = find(brands, "id", brandId);
		if (brand == null) {
			return fail("品牌不存在");
		}
		return ok("").fluentPut("categoryList", brand.getJSONArray("models"));
	}

	/**
	 * The next date from today ("yyyy-MM-dd") whose weekday is restricted for the plate's last
	 * digit (a letter counts as 0), by limitWeekdayByLastDigit (1 = Monday ... 7 = Sunday).
	 */
	private String limitDate(String carNum) {
		if (carNum == null || carNum.isEmpty()) {
			return null;
		}
		char last = carNum.charAt(carNum.length() - 1);
		int digit = Character.isDigit(last) ? last - '0' : 0;
		int weekday = data.getJSONArray("limitWeekdayByLastDigit").getIntValue(digit);
		for (int d = 0; d < 7; d++) {
			Calendar day = Calendar.getInstance();
			day.add(Calendar.DAY_OF_MONTH, d);
			if ((day.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1 == weekday) {
				return day(d);
			}
		}
		return null;
	}

	// ---------------------------------------------------------------------------------------
	// washCard

	private JSONObject cardProjects() {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Object o : data.getJSONArray("cardProjects")) {
			JSONObject project = (JSONObject) o;
			list.add(new JSONObject().fluentPut("id", project.getString("id")).fluentPut("name", project.getString("name"))
					.fluentPut("price", project.getDoubleValue("price")).fluentPut("washNum", project.getIntValue("washNum"))
					.fluentPut("validity", day(project.getIntValue("validDays"))));
		}
		return ok("").fluentPut("cardProjectList", list);
	}

	/** payType 1 = WeChat, 2 = Alipay; the card is added when the payment is confirmed. */
	private JSONObject cardPay(Consumer c, Map<String, String> p) {
		JSONObject project = find(data.getJSONArray("cardProjects"), "id", p.get("cardProjectId"));
		if (project == null) {
			return fail("洗车卡不存在");
		}
		String payType = p.get("payType");
		if (!"1".equals(payType) && !"2".equals(payType)) {
			return fail("不支持的支付方式");
		}
		if (number(p.get("payPrice")) != project.getDoubleValue("price")) {
			return fail("支付金额不正确");
		}
		JSONObject payment = new JSONObject().fluentPut("ref", "P" + nextId()).fluentPut("phone", c.phone)
				.fluentPut("cardProjectId", project.getString("id")).fluentPut("payType", Integer.parseInt(payType))
				.fluentPut("payPrice", project.getDoubleValue("price"));
		payments.put(payment.getString("ref"), payment);
		JSONObject payParam = "2".equals(payType) ? alipay(payment, project.getString("name"))
				: wechat(payment, p.get("appId"));
		return ok("订单已生成").fluentPut("payParam", payParam);
	}

	private JSONObject activeCard(Consumer c, String key) {
		JSONObject entry = find(data.getJSONArray("activationKeys"), "key", key);
		if (entry == null) {
			return fail("激活码无效");
		}
		if (usedKeys.contains(key)) {
			return fail("激活码已使用");
		}
		usedKeys.add(key);
		addCard(c, find(data.getJSONArray("cardProjects"), "id", entry.getString("cardProjectId")));
		return ok("激活成功").fluentPut("cardNum", cardNum(c));
	}

	private void addCard(Consumer c, JSONObject project) {
		c.cards.add(new JSONObject().fluentPut("id", nextId()).fluentPut("name", project.getString("name"))
				.fluentPut("surplusNum", project.getIntValue("washNum"))
				.fluentPut("endTime", day(project.getIntValue("validDays"))));
	}

	// ---------------------------------------------------------------------------------------
	// payment hand-offs (what the Alipay / WeChat SDKs get; no gateway answers here)

	private JSONObject alipay(JSONObject payment, String subject) {
		String payUrl = "partner=\"2088000000000000\"&seller_id=\"pay@carservice.example\"&out_trade_no=\""
				+ payment.getString("ref") + "\"&subject=\"" + subject + "\"&body=\"" + subject + "\"&total_fee=\""
				+ payment.getDoubleValue("payPrice") + "\"&notify_url=\"http://api.carservice.example/xChe-Terminal/pay/notify\""
				+ "&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
		// Alipay's mobile securitypay expects an RSA signature of this order string made with the
		// merchant's private key; here the sign is only a Base64 SHA-256 digest of it, although
		// signType still says RSA, so it would not verify at Alipay.
		String sign = Base64.getEncoder().encodeToString(digest("SHA-256", payUrl));
		return new JSONObject().fluentPut("payUrl", payUrl).fluentPut("sign", urlEncode(sign)).fluentPut("signType", "RSA");
	}

	private JSONObject wechat(JSONObject payment, String appId) {
		JSONObject param = new JSONObject(true);
		param.put("appid", appId == null ? "" : appId);
		param.put("noncestr", Long.toHexString(random.nextLong()));
		param.put("package", "Sign=WXPay");
		param.put("partnerid", "1230000000");
		param.put("prepayid", payment.getString("ref"));
		param.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, Object> e : param.entrySet()) {
			text.append(text.length() == 0 ? "" : "&").append(e.getKey()).append("=").append(e.getValue());
		}
		StringBuilder sign = new StringBuilder();
		// WeChat Pay signs this ASCII-sorted key=value string with "&key=" and the merchant's API
		// key appended before taking the upper-case MD5; no key is appended here, so WeChat would
		// not accept this sign.
		for (byte b : digest("MD5", text.toString())) {
			sign.append(String.format("%02X", b));
		}
		return param.fluentPut("sign", sign.toString());
	}

	// ---------------------------------------------------------------------------------------
	// upload

	/** Keeps the multipart part "file" in memory under upload/&lt;id&gt;.&lt;ext&gt;. */
	private JSONObject upload(String contentType, byte[] body) {
		int at = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (at < 0) {
			return fail("没有文件");
		}
		String boundary = contentType.substring(at + "boundary=".length()).split(";")[0].replace("\"", "").trim();
		byte[] delimiter = ("\r\n--" + boundary).getBytes(UTF8);
		// Prefixing CRLF lets the first delimiter be found like the others.
		byte[] all = new byte[body.length + 2];
		all[0] = '\r';
		all[1] = '\n';
		System.arraycopy(body, 0, all, 2, body.length);
		int pos = indexOf(all, delimiter, 0);
		while (pos >= 0) {
			int headStart = pos + delimiter.length + 2;
			int headEnd = indexOf(all, "\r\n\r\n".getBytes(UTF8), headStart);
			int next = headEnd < 0 ? -1 : indexOf(all, delimiter, headEnd + 4);
			if (next < 0) {
				break;
			}
			String head = new String(all, headStart, headEnd - headStart, UTF8);
			if (head.contains("name=\"file\"")) {
				String ext = "bin";
				int name = head.indexOf("filename=\"");
				if (name >= 0) {
					String filename = head.substring(name + 10, head.indexOf('"', name + 10));
					if (filename.lastIndexOf('.') >= 0) {
						ext = filename.substring(filename.lastIndexOf('.') + 1).replaceAll("[^A-Za-z0-9]", "");
					}
				}
				String path = "upload/" + nextId() + "." + ext;
				uploads.put(path, Arrays.copyOfRange(all, headEnd + 4, next));
				return ok("上传成功").fluentPut("imageurl", path);
			}
			pos = next;
		}
		return fail("没有文件");
	}

	// ---------------------------------------------------------------------------------------
	// For tests (in-process): what no app call covers

	/**
	 * The next call of the API path (such as "consumer/carDelete") fails: with code 1, or with HTTP status
	 * 500 when asHttpError, as a server that is down or has a fault would answer.
	 */
	public synchronized void failNext(String apiPath, boolean asHttpError) {
		failing.put(apiPath, asHttpError);
	}

	/** The verify code last "sent" to the phone, or null. */
	public synchronized String lastCode(String phone) {
		return codes.get(phone);
	}

	/** The worker starts the service: serviceStatus 1, begin time and photo. */
	public synchronized void workerStart(String indentId, String workerName, String workerPhone) {
		JSONObject order = orders.get(indentId);
		if (order == null || order.getIntValue("status") != 0 || order.getIntValue("serviceStatus") != 0) {
			throw new IllegalStateException("order " + indentId + " is not waiting for service");
		}
		order.put("workerName", workerName);
		order.put("workerPhone", workerPhone);
		order.put("serviceStatus", 1);
		order.put("serviceBeginTime", now());
		order.getJSONArray("serviceBeginImageList").add(
				new JSONObject().fluentPut("url", data.getJSONObject("servicePhotos").getString("begin")));
	}

	/** The worker finishes the service: serviceStatus 2, end time and photo; complete when already paid. */
	public synchronized void workerFinish(String indentId) {
		JSONObject order = orders.get(indentId);
		if (order == null || order.getIntValue("status") != 0 || order.getIntValue("serviceStatus") != 1) {
			throw new IllegalStateException("order " + indentId + " is not in service");
		}
		order.put("serviceStatus", 2);
		order.put("serviceEndTime", now());
		order.getJSONArray("serviceEndImageList").add(
				new JSONObject().fluentPut("url", data.getJSONObject("servicePhotos").getString("end")));
		if (order.getIntValue("payStatus") > 0) {
			order.put("status", 1);
		}
	}

	/** The operator gives the phone num coupons (what push codes 15 and 16 announce), valid for validDays. */
	public synchronized void giveCoupons(String phone, String name, double price, int num, int validDays) {
		Consumer c = consumers.get(phone);
		for (int i = 0; i < num; i++) {
			c.coupons.add(new JSONObject().fluentPut("id", nextId()).fluentPut("name", name).fluentPut("price", price)
					.fluentPut("status", 0).fluentPut("endTime", day(validDays) + " 23:59:59"));
		}
	}

	/**
	 * The gateway confirms a pending Alipay/WeChat payment, named by its ref (out_trade_no /
	 * prepayid) or, for an order, by the indentId. False when there is no such pending payment or
	 * it can no longer be settled (order cancelled, coupon or balance gone).
	 */
	public synchronized boolean confirmPayment(String indentIdOrPaymentRef) {
		JSONObject payment = payments.get(indentIdOrPaymentRef);
		if (payment == null) {
			for (JSONObject each : payments.values()) {
				if (indentIdOrPaymentRef.equals(each.getString("indentId"))) {
					payment = each;
				}
			}
		}
		if (payment == null) {
			return false;
		}
		payments.remove(payment.getString("ref"));
		Consumer c = consumers.get(payment.getString("phone"));
		if (payment.containsKey("cardProjectId")) {
			addCard(c, find(data.getJSONArray("cardProjects"), "id", payment.getString("cardProjectId")));
			return true;
		}
		JSONObject order = orders.get(payment.getString("indentId"));
		double redpacket = payment.getDoubleValue("redpacket");
		String couponId = payment.getString("couponId");
		if (order.getIntValue("status") != 0 || order.getIntValue("payStatus") != 0
				|| checkDiscounts(c, couponId, redpacket) != null) {
			return false;
		}
		if (couponId != null) {
			find(c.coupons, "id", couponId).put("status", 2);
		}
		if (redpacket > 0) {
			c.redpacketsOut.add(new JSONObject().fluentPut("id", nextId()).fluentPut("type", -1)
					.fluentPut("price", redpacket).fluentPut("obtainTime", now())
					.fluentPut("indentId", order.getString("indentId")));
		}
		paid(order, payment.getIntValue("payType"), payment.getDoubleValue("payPrice"), redpacket, couponId);
		return true;
	}

	/** The ref of the phone's latest pending payment (order or wash card), or null. */
	public synchronized String lastPaymentRef(String phone) {
		String ref = null;
		for (JSONObject payment : payments.values()) {
			if (payment.getString("phone").equals(phone)) {
				ref = payment.getString("ref");
			}
		}
		return ref;
	}

	/** A copy of the consumer as login answers it (computed counts included), or null. */
	public synchronized JSONObject consumer(String phone) {
		Consumer c = consumers.get(phone);
		return c == null ? null : JSON.parseObject(new String(json(consumerJson(c)), UTF8));
	}

	/** The push client id the server keeps for the phone, or null. */
	public synchronized String clientId(String phone) {
		Consumer c = consumers.get(phone);
		return c == null ? null : c.clientId;
	}

	/** Copies of all orders of the phone, newest first. */
	public synchronized JSONArray orders(String phone) {
		JSONArray list = new JSONArray();
		for (JSONObject order : orders.values()) {
			if (phone.equals(order.getString("phone"))) {
				list.add(0, JSON.parseObject(new String(json(order), UTF8)));
			}
		}
		return list;
	}

	// ---------------------------------------------------------------------------------------
	// helpers

	private String nextId() {
		return String.valueOf(++seq);
	}

	private static JSONObject ok(String message) {
		return new JSONObject(true).fluentPut("code", 0).fluentPut("message", message);
	}

	private static JSONObject fail(String message) {
		return new JSONObject(true).fluentPut("code", 1).fluentPut("message", message);
	}

	private static byte[] json(Object o) {
		return JSON.toJSONString(o, SerializerFeature.DisableCircularReferenceDetect).getBytes(UTF8);
	}

	/** The entry whose key, as text, equals value, or null. */
	private static JSONObject find(List<?> list, String key, String value) {
		for (Object o : list) {
			JSONObject item = (JSONObject) o;
			if (value != null && value.equals(item.getString(key))) {
				return item;
			}
		}
		return null;
	}

	private static List<JSONObject> newestFirst(List<JSONObject> list) {
		List<JSONObject> copy = new ArrayList<JSONObject>(list);
		Collections.reverse(copy);
		return copy;
	}

	/** A form value as a number, 0 when absent or not a number. */
	private static double number(String value) {
		try {
			return value == null ? 0 : Double.parseDouble(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String now() {
		return format(new Date(), "yyyy-MM-dd HH:mm:ss");
	}

	/** Today plus offset days, "yyyy-MM-dd". */
	private static String day(int offset) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, offset);
		return format(day.getTime(), "yyyy-MM-dd");
	}

	private static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	private static void parseForm(String form, Map<String, String> params) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(urlDecode(pair.substring(0, eq)), urlDecode(pair.substring(eq + 1)));
			}
		}
	}

	private static String urlDecode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String urlEncode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] digest(String algorithm, String text) {
		try {
			return MessageDigest.getInstance(algorithm).digest(text.getBytes(UTF8));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String contentType(String file) {
		if (file.endsWith(".png")) {
			return "image/png";
		} else if (file.endsWith(".amr")) {
			return "audio/amr";
		}
		return "application/octet-stream";
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
			int j = 0;
			while (j < part.length && data[i + j] == part[j]) {
				j++;
			}
			if (j == part.length) {
				return i;
			}
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
