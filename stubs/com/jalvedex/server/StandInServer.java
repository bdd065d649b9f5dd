package com.jalvedex.server;

// Stand-in for the SDK's game server (sign-in, chat socket, ads, check-in, update, purchase
// verification) and for Picasa's photo upload (under picasa/), which can't be had here. It speaks
// the formats the client code writes and reads and answers only from what it was sent and what it
// holds; nothing is canned.

import com.jalvedex.utils.FileUtils;
import com.jalvedex.utils.Serializer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * HTTP on 127.0.0.1 at the port of base_url in assets/papaya.cfg, the socket protocol on 127.0.0.1:1237.
 * Tests read what it recorded through the public lists and add what it serves through the add/set methods.
 */
public class StandInServer {
	public static final int SOCKET_PORT = 1237;
	private static StandInServer current;

	/** A user account: registered (json_b), made for a device (json_login) or Facebook (json_fb_login), or added by a test. */
	public static class Account {
		public final int uid;
		public final String name;
		public final String password;
		public final Set<Integer> friends = new LinkedHashSet<Integer>();

		Account(int uid, String name, String password) {
			this.uid = uid;
			this.name = name;
			this.password = password;
		}
	}

	// What it holds and records (tests read these; guard with synchronized (server) when iterating).
	public final List<Account> accounts = Collections.synchronizedList(new ArrayList<Account>());
	/** Every socket command received, as decoded ([cmd, args...]). */
	public final List<Vector<Object>> commands = Collections.synchronizedList(new ArrayList<Vector<Object>>());
	/** Every HTTP request: "METHOD path" followed by its decoded parameters (payloads unpacked). */
	public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	/** Check-ins (pac, sal, cre decoded; sig as sent; valid = signature matched). */
	public final List<Map<String, String>> checkins = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	/** Check-in log events (typ, dat, tim, ide) and ad status reports (games/json_cg_c2ba_s, decoded). */
	public final List<Map<String, String>> checkinEvents = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	public final List<Map<String, String>> adReports = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	/** Analytics events (key, cat, act, lab, val, tim). */
	public final List<Map<String, String>> analyticsEvents = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	/** Purchase verification requests (the decoded JSON). */
	public final List<String> verifications = Collections.synchronizedList(new ArrayList<String>());
	/** Check-in game types by package, answered by games/json_cg_checkin_packages (unknown = 0). */
	public final Map<String, Integer> packageTypes = Collections.synchronizedMap(new HashMap<String, Integer>());
	/** Page database served by misc/json_update: its version and page types. */
	public volatile int pageDbVersion = 1;
	public final Map<String, Integer> pageTypes = Collections.synchronizedMap(new LinkedHashMap<String, Integer>());

	private final Map<String, Account> devices = new HashMap<String, Account>();
	private final Map<String, Account> loginKeys = new HashMap<String, Account>();
	private final Map<String, Integer> apps = new HashMap<String, Integer>();
	private final Map<Integer, List<Vector<Object>>> pending = new HashMap<Integer, List<Vector<Object>>>();
	private final Map<String, Integer> counters = new HashMap<String, Integer>();
	private final Set<String> purchased = new LinkedHashSet<String>();
	private final List<JSONObject> ads = new ArrayList<JSONObject>();
	private final Map<Integer, JSONObject> challenges = new HashMap<Integer, JSONObject>();
	private final List<String> banners = new ArrayList<String>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Map<String, String> fileTypes = new HashMap<String, String>();
	private final Set<String> reportedDevices = new LinkedHashSet<String>();
	private final List<Client> clients = new ArrayList<Client>();
	private String updateVersion;
	private String updateUrl;
	private int nextUid = 1001, nextId = 1, adTurn;

	private final String baseUrl;
	private HttpServer http;
	private ServerSocket socketServer;
	private ExecutorService pool;

	private StandInServer(int port) {
		baseUrl = "http://127.0.0.1:" + port + "/";
	}

	/**
	 * Starts both servers; a server still running in this class loader is stopped first. While another process holds
	 * the ports (tests run in parallel elsewhere) it waits for them, two minutes at most.
	 */
	public static synchronized StandInServer start() {
		if (current != null) {
			current.stop();
		}
		for (long end = System.currentTimeMillis() + 120000;; ) {
			StandInServer server = new StandInServer(configuredPort());
			try {
				server.pool = Executors.newCachedThreadPool();
				server.socketServer = new ServerSocket();
				server.socketServer.setReuseAddress(true);
				server.socketServer.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), SOCKET_PORT));
				server.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), configuredPort()), 50);
				server.http.setExecutor(server.pool);
				server.http.createContext("/", server::handle);
				server.http.start();
				server.pool.execute(server::acceptLoop);
				current = server;
				return server;
			} catch (IOException e) {
				server.stop();
				if (!(e instanceof java.net.BindException) || System.currentTimeMillis() > end) {
					throw new IllegalStateException("stand-in server could not start", e);
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException ie) {
					throw new IllegalStateException(ie);
				}
			}
		}
	}

	/** Closes the listeners, every client socket and the threads. */
	public void stop() {
		synchronized (StandInServer.class) {
			if (current == this) {
				current = null;
			}
		}
		if (http != null) {
			http.stop(0);
		}
		try {
			if (socketServer != null) {
				socketServer.close();
			}
		} catch (IOException ignored) {
		}
		synchronized (this) {
			for (Client c : new ArrayList<Client>(clients)) {
				c.close();
			}
			clients.clear();
		}
		if (pool != null) {
			pool.shutdownNow();
		}
	}

	private static int configuredPort() {
		Properties props = new Properties();
		try (InputStream in = StandInServer.class.getClassLoader().getResourceAsStream("assets/papaya.cfg") != null
				? StandInServer.class.getClassLoader().getResourceAsStream("assets/papaya.cfg")
				: new FileInputStream(new File("src/main/assets/papaya.cfg"))) {
			props.load(in);
			return java.net.URI.create(props.getProperty("base_url")).getPort();
		} catch (Exception e) {
			return 18080;
		}
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	// ---- what tests add -------------------------------------------------------------------------

	public synchronized Account addAccount(String name, String password) {
		Account a = new Account(nextUid++, name, password);
		accounts.add(a);
		return a;
	}

	public synchronized Account findAccount(String name) {
		for (Account a : accounts) {
			if (a.name.equals(name)) {
				return a;
			}
		}
		return null;
	}

	public synchronized Account findAccount(int uid) {
		for (Account a : accounts) {
			if (a.uid == uid) {
				return a;
			}
		}
		return null;
	}

	/** Makes the two users friends of each other; connected ones get their new friend list (80). */
	public synchronized void addFriend(int uidA, int uidB) {
		findAccount(uidA).friends.add(uidB);
		findAccount(uidB).friends.add(uidA);
		sendNow(uidA, friendList(findAccount(uidA)));
		sendNow(uidB, friendList(findAccount(uidB)));
	}

	/** Pushes a command [cmd, args...] to the user's connections (queued until the user logs in). */
	public synchronized void send(int uid, Object... command) {
		Vector<Object> v = new Vector<Object>();
		Collections.addAll(v, command);
		sendTo(uid, v);
	}

	/** The count [321, type, id] is answered with (24); 0 until set. */
	public synchronized void setCount(int type, int id, int count) {
		counters.put(type + ":" + id, count);
	}

	/** An ad for games/json_cg_c2na; its image and APK are served here. Returns the ad id. */
	public synchronized int addAd(String packageName, int type, byte[] apk) {
		int id = nextId++;
		files.put("ad" + id, apk);
		ads.add(obj("id", id, "type", type, "package", packageName,
				"img", baseUrl + "adimg?id=" + id, "url", baseUrl + "download/ad" + id + "?p=" + packageName));
		return id;
	}

	/** The APK json_get_app_update_url offers to clients of another version; null withdraws it. */
	public synchronized void setUpdate(String versionName, byte[] apk) {
		updateVersion = versionName;
		updateUrl = apk == null ? null : baseUrl + "download/update" + nextId + "?p=update_" + versionName;
		if (apk != null) {
			files.put("update" + nextId++, apk);
		}
	}

	/** Marks an item as bought, so json_iab_verify confirms it. Nothing else does. */
	public synchronized void setPurchased(String itemId) {
		purchased.add(itemId);
	}

	/** A challenge w_challenge_accept hands out; returns its request id (rid). */
	public synchronized int addChallenge(int challengeId, int senderId, int receiverId, String message, String payload) {
		int rid = nextId++;
		challenges.put(rid, obj("id", rid, "cid", challengeId, "sender_id", senderId,
				"receiver_id", receiverId, "message", message, "payload_type", 0, "payload", payload));
		return rid;
	}

	/** A banner text for bannernews_v2. */
	public synchronized void addBanner(String text) {
		banners.add(text);
	}

	// ---- HTTP -----------------------------------------------------------------------------------

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring(1);
			if (path.startsWith("picasa/")) {
				picasa(ex, path.substring(7));
				return;
			}
			String name = path.startsWith("social/") ? path.substring(7) : path;
			Map<String, String> params = parseForm(ex.getRequestURI().getRawQuery());
			if ("POST".equals(ex.getRequestMethod())) {
				params.putAll(parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
			}
			if (params.containsKey("payload") && name.startsWith("json_")) {
				params.putAll(parseForm(dec(params.remove("payload"))));
			}
			Map<String, String> record = new LinkedHashMap<String, String>();
			record.put("request", ex.getRequestMethod() + " " + path);
			record.putAll(params);
			requests.add(record);
			synchronized (this) {
				route(ex, path, name, params);
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private void route(HttpExchange ex, String path, String name, Map<String, String> p) throws Exception {
		switch (name) {
		case "json_a": // name check, plain JSON
			text(ex, findAccount(dec(p.get("_u"))) == null ? "{\"ret\":1}"
					: json("ret", 0, "msg", "The name " + dec(p.get("_u")) + " is taken"));
			return;
		case "json_b": { // register, Base64 JSON
			String user = dec(p.get("_u"));
			Account a = user.isEmpty() || findAccount(user) != null ? null : addAccount(user, dec(p.get("_p")));
			if (a != null) {
				devices.put(dec(p.get("duid")), a);
			}
			text(ex, b64(a == null ? json("ret", -1, "msg", user.isEmpty() ? "Empty name" : "The name " + user + " is taken")
					: json("ret", 1, "uid", a.uid)));
			return;
		}
		case "json_c": { // password login, Base64 JSON
			Account a = findAccount(dec(p.get("_u")));
			boolean ok = a != null && a.password.equals(dec(p.get("_p")));
			if (ok) {
				devices.put(dec(p.get("duid")), a);
			}
			text(ex, b64(ok ? json("ret", 1, "uid", a.uid) : json("ret", -1, "msg", a == null ? "No such account" : "Wrong password")));
			return;
		}
		case "json_fb_login": { // Facebook token login, Base64 JSON
			String token = p.getOrDefault("t", "");
			Account a = token.isEmpty() ? null : findAccount("fb_" + FileUtils.hash(token).substring(0, 8));
			if (a == null && !token.isEmpty()) {
				a = addAccount("fb_" + FileUtils.hash(token).substring(0, 8), null);
			}
			text(ex, b64(a == null ? json("status", 0, "error", "No token") : session(a, json("status", 1), null)));
			return;
		}
		case "json_login": // device login, Base64 JSON
			text(ex, b64(deviceLogin(p)));
			return;
		case "query": // social calls, plain JSON
			text(ex, socialQuery(new JSONObject(p.get("payload"))));
			return;
		case "bannernews_v2": {
			JSONArray reply = new JSONArray().put(new JSONObject().put("newslen", banners.size()));
			Account a = findAccount(Integer.parseInt(p.get("uid")));
			JSONArray icons = new JSONArray();
			for (int f : a == null ? Collections.<Integer>emptySet() : a.friends) {
				icons.put(baseUrl + "social/avatar?uid=" + f);
			}
			for (String b : banners) {
				reply.put(new JSONObject().put("text", b).put("icons", icons).put("mode", icons.length() > 0 ? 1 : 0));
			}
			text(ex, reply.toString());
			return;
		}
		case "avatar":
			reply(ex, 200, "image/png", png(Integer.parseInt(p.get("uid"))));
			return;
		case "adimg":
			reply(ex, 200, "image/png", png(Integer.parseInt(p.get("id"))));
			return;
		case "json_get_app_update_url": // plain text: APK URL, or empty when there is no other version
			text(ex, updateUrl != null && !updateVersion.equals(p.get("v")) ? updateUrl : "");
			return;
		case "misc/json_update": {
			JSONArray updates = new JSONArray();
			for (Map.Entry<String, Integer> e : pageTypes.entrySet()) {
				updates.put(e.getKey()).put(e.getValue());
			}
			text(ex, new JSONObject().put("version", pageDbVersion).put("updates", updates).toString());
			return;
		}
		case "json_iab_verify":
			text(ex, b64(verifyPurchase(dec(p.get("x")))));
			return;
		case "amazon_create_call_reference": // plain text caller reference
			text(ex, "ref-" + nextId++ + "-" + p.get("price") + "-" + p.get("papayas"));
			return;
		case "games/json_cg_c2na": {
			Map<String, String> d = decodeAll(p);
			JSONObject ad = ads.isEmpty() ? null : new JSONObject(ads.get(adTurn++ % ads.size()).toString());
			if (ad == null) {
				reply(ex, 404, "text/plain", new byte[0]);
			} else {
				text(ex, ad.put("need_packages", reportedDevices.contains(d.get("dui")) ? 0 : 1).toString());
			}
			return;
		}
		case "games/json_cg_c2ba_s": {
			Map<String, String> d = decodeAll(p);
			adReports.add(d);
			reportedDevices.add(d.get("dui"));
			text(ex, "1");
			return;
		}
		case "games/json_cg_checkin_offline":
			checkIn(ex, decodeAll(p));
			return;
		case "games/json_cg_checkin_log":
			checkinEvents.add(p);
			text(ex, "1");
			return;
		case "games/json_cg_checkin_packages": {
			JSONArray sent = new JSONArray(dec(p.get("pac"))), reply = new JSONArray();
			for (int i = 0; i < sent.length(); i++) {
				String pkg = sent.getString(i);
				reply.put(new JSONObject().put("package", pkg).put("type", packageTypes.getOrDefault(pkg, 0)));
			}
			text(ex, reply.toString());
			return;
		}
		case "analytics/event":
			analyticsEvents.add(p);
			text(ex, "1");
			return;
		case "debug/set_current":
			text(ex, "1");
			return;
		default:
			if (name.startsWith("download/") && files.containsKey(name.substring(9))) {
				download(ex, files.get(name.substring(9)));
			} else if (path.startsWith("social/")) {
				page(ex, name, p);
			} else {
				reply(ex, 404, "text/plain", new byte[0]);
			}
		}
	}

	/** Picasa: a POST to user/NAME/albumid/default keeps the photo and answers the URL it is shown at (photo/ID). */
	private synchronized void picasa(HttpExchange ex, String path) throws IOException {
		if ("POST".equals(ex.getRequestMethod()) && path.matches("user/[^/]+/albumid/default")) {
			String id = "picasa" + nextId++;
			files.put(id, readAll(ex.getRequestBody()));
			fileTypes.put(id, ex.getRequestHeaders().getFirst("Content-Type"));
			text(ex, baseUrl + "picasa/photo/" + id);
		} else if (path.startsWith("photo/") && fileTypes.containsKey(path.substring(6))) {
			reply(ex, 200, fileTypes.get(path.substring(6)), files.get(path.substring(6)));
		} else {
			reply(ex, 404, "text/plain", new byte[0]);
		}
	}

	/** Same device, credential or Google nick: same account; else a new one for the device. A bad sig is refused. */
	private String deviceLogin(Map<String, String> p) throws Exception {
		String model = dec(p.get("device")), duid = dec(p.get("device2")), key = p.get("api_key");
		if (!FileUtils.hash(model + "_" + duid + "_" + key + "_Papaya Social 1.7").equals(p.get("sig"))) {
			return json("status", 0, "error", "Bad signature");
		}
		Account a = devices.get(duid);
		String credential = p.get("__credential");
		if (a == null && credential != null) {
			if (!FileUtils.hash(credential + key).equals(p.get("__sig")) || (a = findAccount(credential)) == null) {
				return json("status", 0, "error", "Bad credential");
			}
		}
		if (a == null) {
			String nick = p.containsKey("nick") ? dec(p.get("nick")) : null;
			a = nick != null && findAccount(nick) != null ? findAccount(nick) : addAccount(nick != null ? nick : "guest" + nextUid, null);
		}
		devices.put(duid, a);
		return session(a, json("status", 1), p.get("app_id"));
	}

	private String session(Account a, String base, String app) throws Exception {
		String key = "key" + nextId++ + "-" + a.uid;
		loginKeys.put(key, a);
		Integer appId = app == null ? Integer.valueOf(0) : apps.get(app);
		if (appId == null) {
			apps.put(app, appId = apps.size() + 1);
		}
		return new JSONObject(base).put("uid", a.uid).put("nickname", a.name).put("sid", "sid" + nextId++)
				.put("app_id", appId).put("key", key).toString();
	}

	private String socialQuery(JSONObject q) throws Exception {
		switch (q.optString("m")) {
		case "w_challenge_accept": {
			JSONObject c = challenges.remove(q.optInt("rid"));
			return c == null ? json("status", 0, "error", "No challenge " + q.optInt("rid")) : c.put("status", 1).toString();
		}
		case "w_send_message": { // chat text [3, from, text, time] to the uids in "to" (a,b), else to the sender's friends
			Account from = null;
			for (Client c : clients) { // the query carries no session: the sender is the last connection's account
				from = c.account != null ? c.account : from;
			}
			if (from == null) {
				return json("status", 0, "error", "Not logged in");
			}
			Set<Integer> to = new LinkedHashSet<Integer>();
			if (q.has("to")) {
				for (String uid : q.getString("to").split(",")) {
					to.add(Integer.valueOf(uid.trim()));
				}
			} else {
				to.addAll(from.friends);
			}
			for (int uid : to) {
				sendTo(uid, vec(3, from.uid, q.optString("text"), (int) (System.currentTimeMillis() / 1000)));
			}
			return json("status", 1, "type", q.optInt("type"), "to", new JSONArray(to));
		}
		default:
			return json("status", 0, "error", "Unknown method " + q.optString("m"));
		}
	}

	/** Confirms exactly the items set by setPurchased; every other item answers state 1 (not purchased), status 0. */
	private String verifyPurchase(String request) throws Exception {
		verifications.add(request);
		JSONObject req = new JSONObject(request);
		Object pay = req.opt("payments");
		JSONObject payments = pay instanceof JSONObject ? (JSONObject) pay : new JSONObject(pay == null ? "{}" : pay.toString());
		Set<String> items = new LinkedHashSet<String>();
		Map<String, String> orders = new HashMap<String, String>();
		JSONArray sent = new JSONObject(req.optString("data", "{}")).optJSONArray("orders");
		for (int i = 0; sent != null && i < sent.length(); i++) {
			JSONObject o = sent.getJSONObject(i);
			items.add(o.optString("productId"));
			orders.put(o.optString("productId"), o.optString("orderId", o.optString("notificationId")));
		}
		for (java.util.Iterator<String> it = payments.keys(); it.hasNext();) {
			String k = it.next();
			if (!k.equals("secret")) {
				items.add(k);
			}
		}
		JSONArray out = new JSONArray();
		for (String item : items) {
			boolean ok = purchased.contains(item);
			Object pj = payments.opt(item);
			JSONObject payment = pj instanceof JSONObject ? (JSONObject) pj : new JSONObject(pj == null ? "{}" : pj.toString());
			out.put(new JSONObject().put("orderId", orders.getOrDefault(item, "order" + nextId++)).put("itemId", item)
					.put("state", ok ? 0 : 1).put("itemname", payment.optString("name", item)).put("status", ok ? 1 : 0)
					.put("tid", ok ? "tid" + nextId++ : "").put("receipt", ok ? baseUrl + "receipt?item=" + item : ""));
		}
		return new JSONObject().put("status", 0).put("payments", out).toString();
	}

	private void checkIn(HttpExchange ex, Map<String, String> d) throws Exception {
		String pkg = d.get("pac"), key = d.get("cre");
		boolean valid = FileUtils.hash("papaya_checkin2" + pkg + d.get("sal") + key).equals(d.get("sig"));
		d.put("valid", String.valueOf(valid));
		checkins.add(d);
		if (!valid) {
			reply(ex, 403, "text/plain", "bad signature".getBytes(StandardCharsets.UTF_8));
			return;
		}
		int mine = 0;
		Map<String, Integer> perUser = new HashMap<String, Integer>();
		for (Map<String, String> c : checkins) {
			if ("true".equals(c.get("valid")) && pkg.equals(c.get("pac"))) {
				perUser.merge(c.get("cre"), 1, Integer::sum);
			}
		}
		mine = perUser.get(key);
		int top = Collections.max(perUser.values());
		String title = "Checked in to " + pkg;
		text(ex, new JSONObject().put("res", 1).put("title", title)
				.put("html", "<html><body><h1>" + title + "</h1><p>Check-in " + mine + ", best " + top + "</p></body></html>")
				.put("checkin", new JSONObject().put("details", new JSONObject().put("score", 10 * mine)))
				.put("game", new JSONObject().put("top_checkin_times", top).put("package", pkg))
				.put("user", new JSONObject().put("checkins", mine)).toString());
	}

	private void download(HttpExchange ex, byte[] data) throws IOException {
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range == null) {
			reply(ex, 200, "application/vnd.android.package-archive", data);
			return;
		}
		int from = Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
		if (from >= data.length) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
			reply(ex, 416, "text/plain", new byte[0]);
			return;
		}
		ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
		reply(ex, 206, "application/vnd.android.package-archive", java.util.Arrays.copyOfRange(data, from, data.length));
	}

	/** A plain page named after the request, listing its parameters, with links to the SDK pages. */
	private void page(HttpExchange ex, String name, Map<String, String> p) throws IOException {
		StringBuilder html = new StringBuilder("<html><head><title>").append(esc(name)).append("</title></head><body><h1>")
				.append(esc(name)).append("</h1>");
		if (p.containsKey("uid") && p.get("uid").matches("\\d+") && findAccount(Integer.parseInt(p.get("uid"))) != null) {
			html.append("<p class=\"user\">").append(esc(findAccount(Integer.parseInt(p.get("uid"))).name)).append("</p>");
		}
		html.append("<ul>");
		for (Map.Entry<String, String> e : p.entrySet()) {
			html.append("<li>").append(esc(e.getKey())).append(" = ").append(esc(e.getValue())).append("</li>");
		}
		html.append("</ul><a href=\"static_games\">static_games</a> <a href=\"static_home\">static_home</a></body></html>");
		reply(ex, 200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
	}

	// ---- socket ---------------------------------------------------------------------------------

	private class Client implements Runnable {
		final Socket socket;
		final DataOutputStream out;
		Account account;

		Client(Socket socket) throws IOException {
			this.socket = socket;
			this.out = new DataOutputStream(socket.getOutputStream());
		}

		void write(Vector<Object> command) {
			try {
				byte[] data = Serializer.serialize(command);
				synchronized (out) {
					out.writeInt(data.length);
					out.write(data);
					out.flush();
				}
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}

		@Override
		public void run() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (true) {
					byte[] data = new byte[in.readInt()];
					in.readFully(data);
					@SuppressWarnings("unchecked")
					Vector<Object> command = (Vector<Object>) Serializer.deserialize(data);
					commands.add(command);
					synchronized (StandInServer.this) {
						onCommand(this, command);
					}
				}
			} catch (Exception e) {
				close();
			}
			synchronized (StandInServer.this) {
				clients.remove(this);
				if (account != null && !online(account.uid)) {
					for (int f : account.friends) {
						sendNow(f, vec(14, account.uid));
					}
				}
			}
		}
	}

	private void acceptLoop() {
		while (!socketServer.isClosed()) {
			try {
				Client c = new Client(socketServer.accept());
				synchronized (this) {
					clients.add(c);
				}
				pool.execute(c);
			} catch (IOException e) {
				return;
			} catch (java.util.concurrent.RejectedExecutionException e) {
				return;
			}
		}
	}

	private void onCommand(Client c, Vector<Object> v) {
		int cmd = (Integer) v.get(0);
		int self = c.account == null ? 0 : c.account.uid;
		int now = (int) (System.currentTimeMillis() / 1000);
		switch (cmd) {
		case 600: { // [600, 9, 144, deviceUid, loginKey, 0, package, 0, language, selfId, loginData]
			Account a = loginKeys.get(String.valueOf(v.get(10)));
			if (a == null) {
				c.write(vec(19, "Login refused: unknown session"));
				return;
			}
			boolean first = !online(a.uid);
			c.account = a;
			c.write(vec(600, a.name));
			List<Vector<Object>> queued = pending.remove(a.uid);
			for (Vector<Object> q : queued == null ? Collections.<Vector<Object>>emptyList() : queued) {
				c.write(q);
			}
			for (int f : first ? a.friends : Collections.<Integer>emptySet()) {
				sendNow(f, vec(13, a.uid));
			}
			return;
		}
		case 82: // friends: [80, [id, name, state, ...]]
			if (c.account != null) {
				c.write(friendList(c.account));
			}
			return;
		case 300: // the chat groups it holds: none
			c.write(vec(300));
			return;
		case 6: // [6, -1, userId, text] to a friend; IM sessions (id >= 0) have no network here
		case 7: // [7, -1, userId, photo, text]
			if (Integer.valueOf(-1).equals(v.get(1)) && self != 0) {
				sendTo((Integer) v.get(2), cmd == 6 ? vec(3, self, v.get(3), now) : vec(7, vec(self, v.get(3), v.get(4))));
			}
			return;
		case 4: // add IM session [type, account, password] -> [5, sessionId, type, account]
			c.write(vec(5, nextId++, v.get(1), v.get(2)));
			return;
		case 22: // room text -> everyone connected [26, roomId, uid, name, text, time]
			for (Client o : new ArrayList<Client>(clients)) {
				if (o.account != null) {
					o.write(vec(26, v.get(1), self, c.account == null ? "" : c.account.name, v.get(2), now));
				}
			}
			return;
		case 308: // group text -> everyone connected [309, groupId, [uid, name, text, time]]
			for (Client o : new ArrayList<Client>(clients)) {
				if (o.account != null) {
					o.write(vec(309, v.get(1), vec(self, c.account == null ? "" : c.account.name, v.get(2), now)));
				}
			}
			return;
		case 321: // [321, type, id] -> [24, type, id, count]
			c.write(vec(24, v.get(1), v.get(2), counters.getOrDefault(v.get(1) + ":" + v.get(2), 0)));
			return;
		case 305: // IM session members: none known
			c.write(vec(305, v.get(1)));
			return;
		case 9999: // heartbeat echo
			c.write(vec(9999));
			return;
		default: // 32, 62, 400 and page commands are recorded only
		}
	}

	private Vector<Object> friendList(Account a) {
		Vector<Object> entries = new Vector<Object>();
		for (int f : a.friends) {
			Account friend = findAccount(f);
			Collections.addAll(entries, f, friend.name, online(f) ? 1 : 0);
		}
		return vec(80, entries);
	}

	private boolean online(int uid) {
		for (Client c : clients) {
			if (c.account != null && c.account.uid == uid) {
				return true;
			}
		}
		return false;
	}

	/** To the user's connections now, else kept until the user logs in. */
	private void sendTo(int uid, Vector<Object> command) {
		if (!sendNow(uid, command)) {
			pending.computeIfAbsent(uid, k -> new ArrayList<Vector<Object>>()).add(command);
		}
	}

	private boolean sendNow(int uid, Vector<Object> command) {
		boolean sent = false;
		for (Client c : new ArrayList<Client>(clients)) {
			if (c.account != null && c.account.uid == uid) {
				c.write(command);
				sent = true;
			}
		}
		return sent;
	}

	// ---- helpers --------------------------------------------------------------------------------

	private static Vector<Object> vec(Object... items) {
		Vector<Object> v = new Vector<Object>();
		Collections.addAll(v, items);
		return v;
	}

	private static Map<String, String> parseForm(String form) throws IOException {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (String pair : form == null || form.isEmpty() ? new String[0] : form.split("&")) {
			int eq = pair.indexOf('=');
			map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return map;
	}

	/** The form with every value Base64-decoded (the check-in and ad bodies), sig kept as sent. */
	private static Map<String, String> decodeAll(Map<String, String> p) {
		Map<String, String> d = new LinkedHashMap<String, String>();
		for (Map.Entry<String, String> e : p.entrySet()) {
			d.put(e.getKey(), e.getKey().equals("sig") ? e.getValue() : dec(e.getValue()));
		}
		return d;
	}

	private static String dec(String base64) {
		return base64 == null ? "" : new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8);
	}

	private static String b64(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	private static String json(Object... kv) {
		return obj(kv).toString();
	}

	private static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject();
		try {
			for (int i = 0; i < kv.length; i += 2) {
				o.put((String) kv[i], kv[i + 1]);
			}
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
		return o;
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** A 16x16 PNG coloured from the seed (user or ad id). */
	private static byte[] png(int seed) throws IOException {
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		int rgb = (seed * 0x9E3779B1) >>> 8;
		for (int y = 0; y < 16; y++) {
			for (int x = 0; x < 16; x++) {
				img.setRGB(x, y, (x + y) % 2 == 0 ? rgb : ~rgb & 0xFFFFFF);
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(img, "png", bytes);
		return bytes.toByteArray();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		return in.readAllBytes();
	}

	private static void text(HttpExchange ex, String body) throws IOException {
		reply(ex, 200, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}
}
