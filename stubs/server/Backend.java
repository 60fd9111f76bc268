/*
 * Stands for the app's own server (R.string.urlServer + "/app/<name>.php"): a small in-memory backend on
 * 127.0.0.1:8181 (the app reaches it as http://localhost:8181). Every /app/*.php call is a signed form or
 * multipart POST; "hash" must be the SHA-1 hex of the other values ordered by key and joined with
 * "+H+A+S+H+" (Main.buildSignedParams), else the answer is plain text, which the app treats as a failure.
 * login.php sets the session cookie "sid" that identifies the user in every later call (faq*.php need none).
 * Orders, news and FAQ come from catalogue.json (system property server.catalogue, default
 * stubs/server/catalogue.json, re-read when it changes; else the classpath copy /server/catalogue.json).
 *
 * Step model: an order taken by a user is a job with steps. App orders: install, open, then rate and dayN if
 * the catalogue order has them; web orders: open; VK orders: open (the repost), then dayN. rate becomes due
 * 0/1/7/30 days after open (rate_period 0..3), dayN (N-1) days after open; a day lasts settings.day_seconds.
 * Each step pays an equal share of the price (the last one the remainder) when done; open2 pays the extra
 * bonus_open2 once while the job is active. When every step is done the job is finished and moves to history.
 * A job let lapse moves there too when the user's lists are read (active.php, history.php): with install or
 * open not done a day after it was taken it has died (status "2"), with a later step not done a day past its
 * date it is removed (status "3"). A partner offer is done at the partner: its postback (postback.php with
 * partner=<order id> and id_store=<user>) pays it and puts it in the user's history.
 * The inviter of a user earns settings.referral_percent % of each payment on top, plus
 * settings.referral_activation when the invitee finishes a first order.
 * Badges (login.php): notif_orders = orders not taken, notif_active = active jobs, notif_money = withdrawals
 * in processing, notif_history = finished jobs not opened yet (a partner job, which has no detail call, once
 * history.php has listed it), notif_news = news not read, notif_referrals = invitees, notif_support = open tickets.
 * The staff's side: /admin/support_answer.php {id_subject, text, close} posts an advisor's reply and closes a
 * ticket (status "2"); /admin/block.php {id_store, text} refuses a user, whose login.php then answers no_access.
 * Images are plain PNGs sent as application/octet-stream: the app reads them with URL.getContent(), which on
 * a desktop JVM turns image/* into an ImageProducer instead of a stream.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONObject;

public final class Backend {

	public static final int PORT = 8181;
	public static final String BASE = "http://localhost:" + PORT;
	static final String[] DAYS = {"day2", "day3", "day7", "day14", "day21", "day31"};
	static final int[] RATE_DAYS = {0, 1, 7, 30};
	static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm").withZone(ZoneId.systemDefault());
	static Backend running;

	final HttpServer http;
	final SecureRandom random = new SecureRandom();
	final Map<String, User> users = new HashMap<>(), sessions = new HashMap<>();
	final Map<Integer, Job> jobs = new HashMap<>();
	final Map<Integer, Ticket> tickets = new HashMap<>();
	final List<byte[]> files = new ArrayList<>();
	final Map<String, Integer> trackerHits = new HashMap<>();
	final List<JSONObject> claims = new ArrayList<>();
	JSONObject catalogue;
	String catalogueStamp;
	int lastId;

	/** Starts the backend once per class loader and returns the running one. */
	public static synchronized Backend start() throws IOException {
		if (running == null) running = new Backend();
		return running;
	}

	/** Starts this backend and the VK replacement, e.g. java -cp ... server.Backend */
	public static void main(String[] args) throws IOException {
		start();
		VkServer.start();
		System.out.println("backend " + BASE + ", VK " + VkServer.URL);
	}

	Backend() throws IOException {
		http = serve(PORT, this::handle);
	}

	/**
	 * The loopback server of a port, one per JVM: Robolectric loads these classes again in each sandbox, and
	 * the newest copy takes the port over (with fresh state) instead of failing to bind it.
	 */
	static HttpServer serve(int port, HttpHandler handler) throws IOException {
		String key = "server.http." + port;
		HttpServer http = (HttpServer) System.getProperties().get(key);
		if (http == null) {
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			http.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "server-" + port); t.setDaemon(true); return t; }));
			http.start();
			System.getProperties().put(key, http);
		} else http.removeContext("/");
		http.createContext("/", handler);
		return http;
	}

	static final class User {
		final int id;
		final String store, code;
		String token, mail, name, avatar, push, device, blocked;
		User parent;
		long money, earnedForParent;
		final List<Job> active = new ArrayList<>(), history = new ArrayList<>();
		final Set<String> taken = new HashSet<>(), newsRead = new HashSet<>();
		final List<JSONObject> payouts = new ArrayList<>();
		final List<long[]> referralIncome = new ArrayList<>();
		final List<User> invitees = new ArrayList<>();
		final List<Ticket> tickets = new ArrayList<>();

		User(int id, String store, String code) { this.id = id; this.store = store; this.code = code; }
	}

	static final class Job {
		final int id;
		final User user;
		final JSONObject spec;
		final String platform;
		final long started = System.currentTimeMillis();
		long finished;
		boolean seen, open2Done, postbackOpened;
		String repost, status = "1";
		final Map<String, Long> done = new LinkedHashMap<>(), share = new HashMap<>();

		Job(int id, User user, JSONObject spec) { this.id = id; this.user = user; this.spec = spec; platform = spec.optString("platform"); }
	}

	static final class Ticket {
		final int id;
		final String title, advisor;
		String status = "1";
		final JSONArray messages = new JSONArray();

		Ticket(int id, String title, String advisor) { this.id = id; this.title = title; this.advisor = advisor; }
	}

	/** A plain-text answer: the app's failure path. */
	static final class Fail extends RuntimeException {
		final int code;

		Fail(int code, String message) { super(message); this.code = code; }
	}

	static Fail fail(String message) { return new Fail(400, message); }

	static final class Req {
		final Map<String, String> p = new TreeMap<>();
		byte[] file;
		User user;

		String get(String key) { String v = p.get(key); return v == null ? "" : v; }
	}

	void handle(HttpExchange ex) throws IOException {
		try {
			Req r = read(ex);
			String path = ex.getRequestURI().getPath();
			synchronized (this) {
				if (path.startsWith("/img/")) send(ex, 200, "application/octet-stream", png(path.substring(5).replace(".png", "")));
				else if (path.startsWith("/files/")) send(ex, 200, "application/octet-stream", file(path.substring(7)));
				else if (path.startsWith("/site/")) send(ex, 200, "text/html; charset=utf-8", site(path).getBytes(StandardCharsets.UTF_8));
				else if (path.equals("/app/postback_start.php")) send(ex, 200, "text/html; charset=utf-8", postbackStart(r).getBytes(StandardCharsets.UTF_8));
				else if (path.equals("/app/postback.php")) send(ex, 200, "text/plain; charset=utf-8", postback(r).getBytes(StandardCharsets.UTF_8));
				else if (path.equals("/admin/support_answer.php")) send(ex, 200, "application/json; charset=utf-8", answer(r).toString().getBytes(StandardCharsets.UTF_8));
				else if (path.equals("/admin/block.php")) send(ex, 200, "application/json; charset=utf-8", block(r).toString().getBytes(StandardCharsets.UTF_8));
				else if (path.equals("/app/tracker.php")) { trackerHits.merge(r.get("id"), 1, Integer::sum); send(ex, 200, "text/plain", "ok".getBytes()); }
				else if (path.startsWith("/app/") && path.endsWith(".php")) {
					checkHash(r);
					String name = path.substring(5, path.length() - 4);
					if (!name.equals("login") && !name.startsWith("faq")) r.user = session(ex);
					send(ex, 200, "application/json; charset=utf-8", app(name, r, ex).toString().getBytes(StandardCharsets.UTF_8));
				} else throw new Fail(404, "not found");
			}
		} catch (Fail f) {
			send(ex, f.code, "text/plain; charset=utf-8", f.getMessage().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	JSONObject app(String name, Req r, HttpExchange ex) throws Exception {
		User u = r.user;
		switch (name) {
			case "login": return login(r, ex);
			case "orders": return orders(u, r.get("type"));
			case "order_new": return orderNew(u, r.get("id_order"));
			case "order_start": return start(u, r.get("id_order"), "0");
			case "order_web_start": return start(u, r.get("id_order"), "2", "3");
			case "order_vk_start": return start(u, r.get("id_order"), "4");
			case "active": lapse(u); return list(u.active);
			case "order_active": return act(job(u, r.get("id_order"), "0"), r.get("action"), null);
			case "order_web_active": return view(job(u, r.get("id_order"), "2", "3"));
			case "order_web_end": return finishWeb(job(u, r.get("id_order"), "2", "3"));
			case "order_vk_active": return act(job(u, r.get("id_order"), "4"), r.get("action"), r.get("id_repost"));
			case "history": lapse(u); for (Job j : u.history) j.seen |= j.spec.has("partner"); return list(u.history);
			case "order_history": return history(u, r.get("id_order"));
			case "add_claim": return claim(u, r);
			case "money_out": return moneyOut(u, r);
			case "money_history": return items(new JSONArray(u.payouts));
			case "news": return titles("news");
			case "news_full": return newsFull(u, r.get("id"));
			case "faq": return titles("faq");
			case "faq_full": return new JSONObject().put("text", entry("faq", r.get("id")).optString("text"));
			case "referrals": return referrals(u);
			case "add_referral": return addReferral(u, r.get("code").trim());
			case "referrals_list": return referralsList(u);
			case "add_support": return addSupport(u, r);
			case "support": return supportList(u);
			case "support_full": return supportFull(ticket(u, r.get("id_subject")));
			case "support_send": return supportSend(u, r);
		}
		throw new Fail(404, "unknown call " + name);
	}

	// ---- users

	JSONObject login(Req r, HttpExchange ex) throws Exception {
		String store = r.get("id_store");
		if (store.isEmpty()) throw fail("no id_store");
		if (r.get("token").isEmpty()) return new JSONObject().put("error", "invalid_token");
		User u = users.get(store);
		if (u == null) users.put(store, u = new User(users.size() + 1, store, newCode()));
		u.token = r.get("token");
		u.mail = r.get("mail");
		u.name = r.get("name");
		u.avatar = r.get("avatar");
		u.push = r.get("push");
		u.device = r.get("device_info");
		if (sessions.get(cookie(ex)) != u) {
			String sid = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
			sessions.put(sid, u);
			ex.getResponseHeaders().add("Set-Cookie", "sid=" + sid + "; Path=/");
		}
		if (u.blocked != null) return new JSONObject().put("no_access", u.blocked);
		int news = 0, open = 0, processing = 0, unseen = 0;
		for (JSONObject n : array("news")) if (!u.newsRead.contains(n.optString("id"))) news++;
		for (Ticket t : u.tickets) if (t.status.equals("1")) open++;
		for (JSONObject p : u.payouts) if (p.optString("status").equals(PROCESSING)) processing++;
		for (Job j : u.history) if (!j.seen) unseen++;
		return new JSONObject().put("money", money(u.money)).put("notif_orders", available(u, null).length())
			.put("notif_active", u.active.size()).put("notif_money", processing).put("notif_history", unseen)
			.put("notif_news", news).put("notif_referrals", u.invitees.size()).put("notif_support", open);
	}

	/** A referral code: six letters and digits, unique among users. */
	String newCode() {
		while (true) {
			StringBuilder code = new StringBuilder();
			for (int i = 0; i < 6; i++) code.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
			boolean used = false;
			for (User u : users.values()) used |= u.code.equals(code.toString());
			if (!used) return code.toString();
		}
	}

	User session(HttpExchange ex) throws Exception {
		User u = sessions.get(cookie(ex));
		if (u == null) throw new Fail(403, "no session: login.php first");
		return u;
	}

	static String cookie(HttpExchange ex) {
		for (String h : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
			for (String c : h.split(";")) if (c.trim().startsWith("sid=")) return c.trim().substring(4);
		return "";
	}

	/** Pays a user and the user's inviter (referral_percent on top). */
	void pay(User u, long amount) throws Exception {
		u.money += amount;
		if (u.parent != null) referralPay(u, amount * settings().optLong("referral_percent", 10) / 100);
	}

	void referralPay(User u, long amount) {
		if (amount <= 0) return;
		u.parent.money += amount;
		u.earnedForParent += amount;
		u.parent.referralIncome.add(new long[] {System.currentTimeMillis(), amount});
	}

	// ---- catalogue

	synchronized JSONObject catalogue() throws Exception {
		Path file = Paths.get(System.getProperty("server.catalogue", "stubs/server/catalogue.json"));
		if (Files.isRegularFile(file)) {
			String stamp = Files.getLastModifiedTime(file) + " " + Files.size(file);
			if (catalogue == null || !stamp.equals(catalogueStamp)) { catalogue = parse(Files.readString(file)); catalogueStamp = stamp; }
		} else if (catalogue == null) {
			try (InputStream in = Backend.class.getResourceAsStream("/server/catalogue.json")) { catalogue = parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)); }
		}
		return catalogue;
	}

	static JSONObject parse(String text) throws Exception { return new JSONObject(text.replace("{base}", BASE).replace("{vk}", VkServer.URL)); }

	JSONObject settings() throws Exception {
		JSONObject settings = catalogue().optJSONObject("settings");
		return settings == null ? new JSONObject() : settings;
	}

	List<JSONObject> array(String name) throws Exception {
		JSONArray a = catalogue().optJSONArray(name);
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++) list.add(a.getJSONObject(i));
		return list;
	}

	JSONObject entry(String name, String id) throws Exception {
		for (JSONObject o : array(name)) if (o.optString("id").equals(id)) return o;
		throw fail("no such id " + id);
	}

	JSONObject titles(String name) throws Exception {
		JSONArray items = new JSONArray();
		for (JSONObject o : array(name)) items.put(new JSONObject().put("id", o.optString("id")).put("title", o.optString("title")));
		return items(items);
	}

	static JSONObject items(JSONArray items) throws Exception { return new JSONObject().put("items", items); }

	/** Catalogue orders the user has not taken, of the given platforms (null = all). */
	JSONArray available(User u, List<String> platforms) throws Exception {
		JSONArray items = new JSONArray();
		for (JSONObject order : array("orders")) {
			if (u.taken.contains(order.optString("id")) || platforms != null && !platforms.contains(order.optString("platform"))) continue;
			JSONObject item = new JSONObject();
			for (String key : new String[] {"id", "platform", "title", "price", "thumbnail", "package", "partner"}) if (order.has(key)) item.put(key, order.optString(key));
			items.put(item);
		}
		return items;
	}

	JSONObject orders(User u, String type) throws Exception {
		List<String> platforms = type.equals("0") ? List.of("0") : type.equals("1") ? List.of("2", "3") : type.equals("2") ? List.of("4") : null;
		if (platforms == null) throw fail("type must be 0, 1 or 2");
		return items(available(u, platforms));
	}

	JSONObject orderNew(User u, String id) throws Exception {
		JSONObject order = copy(entry("orders", id));
		if (u.taken.contains(id)) throw fail("order already taken");
		order.remove("bonus_open2");
		return order.put("claim", "1");
	}

	// ---- jobs

	JSONObject start(User u, String id, String... platforms) throws Exception {
		JSONObject spec = copy(entry("orders", id));
		if (!Arrays.asList(platforms).contains(spec.optString("platform")) || spec.has("partner")) throw fail("not an order of this kind");
		if (u.taken.contains(id)) throw fail("order already taken");
		Job job = new Job(++lastId, u, spec);
		if (job.platform.equals("0")) job.done.put("install", 0L);
		job.done.put("open", 0L);
		if (job.platform.equals("0") && spec.has("rate")) job.done.put("rate", 0L);
		if (job.platform.equals("0") || job.platform.equals("4")) for (String d : DAYS) if (spec.has(d)) job.done.put(d, 0L);
		long price = kopecks(spec.optString("price")), part = price / job.done.size(), left = price;
		int n = 0;
		for (String step : job.done.keySet()) { long s = ++n == job.done.size() ? left : part; job.share.put(step, s); left -= s; }
		jobs.put(job.id, job);
		u.active.add(job);
		u.taken.add(id);
		return new JSONObject().put("id", String.valueOf(job.id));
	}

	Job job(User u, String id, String... platforms) throws Exception {
		for (Job j : u.active) if (String.valueOf(j.id).equals(id) && Arrays.asList(platforms).contains(j.platform)) return j;
		throw fail("no such active order");
	}

	long day() throws Exception { return settings().optLong("day_seconds", 86400) * 1000; }

	/** When a pending step becomes available (Long.MAX_VALUE: not before open is done). */
	long due(Job j, String step) throws Exception {
		if (step.equals("install")) return 0;
		if (step.equals("open")) return j.done.getOrDefault("install", 1L) == 0 ? Long.MAX_VALUE : 0;
		long open = j.done.get("open");
		if (open == 0) return Long.MAX_VALUE;
		if (step.equals("rate")) return open + RATE_DAYS[Math.max(0, Math.min(3, j.spec.optInt("rate_period")))] * day();
		return open + (Integer.parseInt(step.substring(3)) - 1) * day();
	}

	JSONObject act(Job j, String action, String repost) throws Exception {
		long now = System.currentTimeMillis();
		if (action.equals("find")) action = "install";
		String open2money = null;
		if (action.equals("open2")) {
			if (!j.spec.has("bonus_open2") || j.open2Done || j.done.get("open") == 0) throw fail("Шаг недоступен");
			j.open2Done = true;
			long bonus = kopecks(j.spec.optString("bonus_open2"));
			pay(j.user, bonus);
			open2money = money(bonus);
		} else if (!action.isEmpty()) {
			Long done = j.done.get(action);
			if (done == null) throw fail("Неизвестное действие");
			if (done == 0) {
				if (due(j, action) > now) throw fail("Шаг недоступен");
				if (j.platform.equals("4") && action.equals("open")) {
					if (!repost.matches("\\d+")) throw fail("Нет id_repost");
					j.repost = repost;
				}
				j.done.put(action, now);
				pay(j.user, j.share.get(action));
				if (!j.done.containsValue(0L)) finish(j, now);
			}
		}
		return open2money == null ? view(j) : view(j).put("open2money", open2money);
	}

	void finish(Job j, long now) throws Exception {
		j.finished = now;
		j.user.active.remove(j);
		j.user.history.add(j);
		if (j.user.history.size() == 1 && j.user.parent != null) referralPay(j.user, kopecks(settings().optString("referral_activation", "0")));
	}

	JSONObject finishWeb(Job j) throws Exception {
		long now = System.currentTimeMillis();
		j.done.put("open", now);
		pay(j.user, j.share.get("open"));
		finish(j, now);
		return view(j);
	}

	/** The order as the active and history screens read it: catalogue fields plus step states. */
	JSONObject view(Job j) throws Exception {
		long now = System.currentTimeMillis(), next = Long.MAX_VALUE;
		JSONObject v = copy(j.spec);
		v.remove("bonus_open2");
		v.put("id", String.valueOf(j.id)).put("claim", "1").put("date", DATE.format(Instant.ofEpochMilli(j.finished != 0 ? j.finished : j.started)));
		v.put("status", j.finished != 0 ? j.status : "0");
		for (Map.Entry<String, Long> step : j.done.entrySet()) {
			String name = step.getKey();
			v.put(name, step.getValue() != 0 ? "2" : "1");
			if (step.getValue() != 0 || j.finished != 0) continue;
			long due = due(j, name);
			if (due <= now) { if (!name.equals("install") && !name.equals("open")) v.put(name.equals("rate") ? "rate_now" : name + "now", "1"); }
			else if (due != Long.MAX_VALUE) { v.put("date_" + name, DATE.format(Instant.ofEpochMilli(due))); next = Math.min(next, due); }
		}
		if (j.finished == 0 && j.spec.has("bonus_open2") && !j.open2Done && j.done.get("open") != 0) v.put("open2now", "1");
		if (next != Long.MAX_VALUE) v.put("alarm", String.valueOf((next - now + 999) / 1000));
		if (j.repost != null) v.put("id_repost", j.repost);
		return v;
	}

	JSONObject list(List<Job> jobs) throws Exception {
		JSONArray items = new JSONArray();
		for (Job j : jobs) {
			JSONObject item = new JSONObject().put("id", String.valueOf(j.id)).put("platform", j.platform);
			for (String key : new String[] {"title", "price", "thumbnail", "partner"}) if (j.spec.has(key)) item.put(key, j.spec.optString(key));
			items.put(item);
		}
		return items(items);
	}

	void lapse(User u) throws Exception {
		long now = System.currentTimeMillis();
		for (Job j : new ArrayList<>(u.active)) {
			String status = null;
			for (Map.Entry<String, Long> step : j.done.entrySet()) {
				boolean first = step.getKey().equals("install") || step.getKey().equals("open") && !j.done.containsKey("install");
				long due = step.getValue() != 0 ? Long.MAX_VALUE : first ? j.started : due(j, step.getKey());
				if (due == 0) due = j.done.get("install");
				if (status == null && due != Long.MAX_VALUE && due + day() < now) status = first ? "2" : "3";
			}
			if (status != null) { j.status = status; j.finished = now; u.active.remove(j); u.history.add(j); }
		}
	}

	JSONObject history(User u, String id) throws Exception {
		for (Job j : u.history) if (String.valueOf(j.id).equals(id)) { j.seen = true; return view(j); }
		throw fail("no such finished order");
	}

	String postbackStart(Req r) throws Exception {
		Job j = jobs.get(r.get("id").matches("\\d+") ? Integer.parseInt(r.get("id")) : -1);
		if (j == null || j.finished != 0 || !j.platform.matches("[23]")) return page("Задание недоступно", "<script>console.log('boostapp order error')</script>");
		j.postbackOpened = true;
		int time = Math.max(0, j.spec.optInt("time"));
		return page(j.spec.optString("title"), "<p>Осталось " + time + " сек.</p><iframe src=\"" + j.spec.optString("url") + "\" width=\"100%\" height=\"400\"></iframe>"
			+ "<script>setTimeout(function(){fetch('/app/postback.php?id=" + j.id + "').then(function(r){return r.text()}).then(function(t){"
			+ "console.log(t=='ok'?'boostapp order end':'boostapp order error')})}," + time * 1000 + ")</script>");
	}

	/** The postback of a web order (called by postback_start.php's page): finishes and pays it. */
	String postback(Req r) throws Exception {
		if (!r.get("partner").isEmpty()) {
			User u = users.get(r.get("id_store"));
			JSONObject spec = copy(entry("orders", r.get("partner")));
			if (u == null || !spec.has("partner") || !u.taken.add(spec.optString("id"))) return "error";
			Job j = new Job(++lastId, u, spec);
			j.share.put("open", kopecks(spec.optString("price")));
			jobs.put(j.id, j);
			finishWeb(j);
			return "ok";
		}
		Job j = jobs.get(r.get("id").matches("\\d+") ? Integer.parseInt(r.get("id")) : -1);
		if (j == null || j.finished != 0 || !j.platform.matches("[23]") || !j.postbackOpened) return "error";
		finishWeb(j);
		return "ok";
	}

	static String site(String path) {
		String url = BASE + path;
		return page(path.substring(6), "<p><a href=\"" + url + "/next\">Далее</a> <a href=\"" + url + "/more\">Ещё</a></p>"
			+ "<p><button onclick=\"console.log('web button pressed')\">Кнопка</button></p>"
			+ "<p><a href=\"" + VkServer.URL + "/share?url=" + URLEncoder.encode(url, StandardCharsets.UTF_8) + "\">Поделиться ВКонтакте</a></p>");
	}

	static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
	}

	// ---- claims, money, news, referrals

	JSONObject claim(User u, Req r) throws Exception {
		String id = r.get("id_order");
		if (id.isEmpty()) return new JSONObject().put("error", "Не указано задание");
		if (r.get("text").trim().isEmpty()) return new JSONObject().put("error", "Опишите проблему");
		if (r.get("captcha_response").isEmpty()) return new JSONObject().put("error", "Не пройдена проверка reCAPTCHA");
		for (JSONObject c : claims) if (c.optInt("user") == u.id && c.optString("id_order").equals(id)) return new JSONObject().put("error", "Жалоба уже отправлена");
		claims.add(new JSONObject().put("user", u.id).put("id_order", id).put("text", r.get("text")).put("date", now()));
		return new JSONObject();
	}

	static final String PROCESSING = "В обработке";

	JSONObject moneyOut(User u, Req r) throws Exception {
		long amount = kopecks(r.get("money"));
		if (!r.get("type").matches("\\d+") || r.get("account").trim().isEmpty()) throw fail("Неверные реквизиты");
		if (r.get("captcha_response").isEmpty()) throw fail("Не пройдена проверка reCAPTCHA");
		if (amount <= 0 || amount > u.money) throw fail("Недостаточно средств");
		u.money -= amount;
		u.payouts.add(0, new JSONObject().put("type", r.get("type")).put("money", money(amount)).put("date", now()).put("account", r.get("account").trim()).put("status", PROCESSING));
		return new JSONObject().put("money", money(u.money));
	}

	JSONObject newsFull(User u, String id) throws Exception {
		JSONObject n = entry("news", id);
		u.newsRead.add(id);
		return new JSONObject().put("text", n.optString("text")).put("date", n.optString("date"));
	}

	JSONObject referrals(User u) throws Exception {
		long today = 0, total = 0;
		for (long[] income : u.referralIncome) {
			total += income[1];
			if (LocalDate.ofInstant(Instant.ofEpochMilli(income[0]), ZoneId.systemDefault()).equals(LocalDate.now())) today += income[1];
		}
		JSONObject o = new JSONObject().put("referral_percent", settings().optString("referral_percent", "10"))
			.put("referral_activation", money(kopecks(settings().optString("referral_activation", "0")))).put("code", u.code)
			.put("money_today", money(today)).put("money_total", money(total)).put("referrals", String.valueOf(u.invitees.size()));
		return u.parent == null ? o : o.put("parent", u.parent.code);
	}

	JSONObject addReferral(User u, String code) throws Exception {
		if (u.parent != null) throw fail("Код уже введён");
		for (User inviter : users.values()) {
			if (!inviter.code.equalsIgnoreCase(code)) continue;
			for (User up = inviter; up != null; up = up.parent) if (up == u) throw fail("Нельзя ввести свой код");
			u.parent = inviter;
			inviter.invitees.add(u);
			return new JSONObject();
		}
		throw fail("Код не найден");
	}

	JSONObject referralsList(User u) throws Exception {
		JSONArray items = new JSONArray();
		for (User i : u.invitees)
			items.put(new JSONObject().put("name", i.name).put("money", money(i.earnedForParent)).put("orders", String.valueOf(i.history.size())).put("avatar", i.avatar));
		return items(items);
	}

	// ---- support

	JSONObject addSupport(User u, Req r) throws Exception {
		if (r.get("title").trim().isEmpty() || r.get("text").trim().isEmpty()) return new JSONObject().put("error", "Заполните тему и вопрос");
		if (r.get("captcha_response").isEmpty()) return new JSONObject().put("error", "Не пройдена проверка reCAPTCHA");
		JSONArray advisors = settings().optJSONArray("advisors");
		int id = tickets.size() + 1;
		Ticket t = new Ticket(id, r.get("title").trim(), advisors == null || advisors.length() == 0 ? "Поддержка" : advisors.optString(id % advisors.length()));
		tickets.put(id, t);
		u.tickets.add(0, t);
		t.messages.put(message(r));
		return new JSONObject();
	}

	Ticket ticket(User u, String id) throws Exception {
		for (Ticket t : u.tickets) if (String.valueOf(t.id).equals(id)) return t;
		throw fail("no such ticket");
	}

	JSONObject supportList(User u) throws Exception {
		JSONArray items = new JSONArray();
		for (Ticket t : u.tickets) items.put(new JSONObject().put("id", String.valueOf(t.id)).put("title", t.title).put("status", t.status));
		return items(items);
	}

	static JSONObject supportFull(Ticket t) throws Exception { return items(t.messages).put("advisor", t.advisor).put("status", t.status); }

	JSONObject supportSend(User u, Req r) throws Exception {
		Ticket t = null;
		for (Ticket x : u.tickets) if (String.valueOf(x.id).equals(r.get("id_subject"))) t = x;
		if (t == null) return new JSONObject().put("error", "Обращение не найдено");
		if (!t.status.equals("1")) return new JSONObject().put("error", "Обращение закрыто");
		if (r.get("text").trim().isEmpty() && r.file == null) return new JSONObject().put("error", "Введите сообщение");
		JSONObject m = message(r);
		t.messages.put(m);
		return m;
	}

	/** The advisors' desk: a reply to a ticket (admin "1") with text, and closing it with close=1. */
	JSONObject answer(Req r) throws Exception {
		Ticket t = tickets.get(r.get("id_subject").matches("\\d+") ? Integer.parseInt(r.get("id_subject")) : -1);
		if (t == null) throw fail("no such ticket");
		if (!r.get("text").trim().isEmpty()) t.messages.put(message(r).put("admin", "1"));
		if (r.get("close").equals("1")) t.status = "2";
		return new JSONObject();
	}

	/** The admins' desk: a user's access is refused with text; login.php then answers no_access. */
	JSONObject block(Req r) throws Exception {
		User u = users.get(r.get("id_store"));
		if (u == null) throw fail("no such user");
		u.blocked = r.get("text");
		return new JSONObject();
	}

	JSONObject message(Req r) throws Exception {
		String image = "";
		if (r.file != null) { files.add(r.file); image = BASE + "/files/" + files.size(); }
		return new JSONObject().put("text", r.get("text").trim()).put("date", now()).put("admin", "0").put("image", image);
	}

	byte[] file(String n) throws Exception {
		if (!n.matches("\\d+") || Integer.parseInt(n) < 1 || Integer.parseInt(n) > files.size()) throw new Fail(404, "no such file");
		return files.get(Integer.parseInt(n) - 1);
	}

	// ---- requests and helpers

	static Req read(HttpExchange ex) throws IOException {
		Req r = new Req();
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) form(query, r.p);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), r);
		else if (body.length > 0) form(new String(body, StandardCharsets.UTF_8), r.p);
		return r;
	}

	static void form(String text, Map<String, String> p) {
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\""), FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

	/** Text parts become params; a part with a filename is the attached file (not in the hash). */
	static void multipart(byte[] body, String boundary, Req r) {
		byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] data = new byte[body.length + 2];
		data[0] = '\r';
		data[1] = '\n';
		System.arraycopy(body, 0, data, 2, body.length);
		int at = indexOf(data, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length;
			if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') break;
			int head = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(data, delimiter, head);
			if (head < 0 || next < 0) break;
			String headers = new String(data, start, head - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(data, head + 4, next);
			Matcher name = NAME.matcher(headers), file = FILENAME.matcher(headers);
			if (file.find()) r.file = content;
			else if (name.find()) r.p.put(name.group(1), new String(content, StandardCharsets.UTF_8));
			at = next;
		}
	}

	static int indexOf(byte[] data, byte[] what, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
			for (int k = 0; k < what.length; k++) if (data[i + k] != what[k]) continue outer;
			return i;
		}
		return -1;
	}

	static void checkHash(Req r) throws Exception {
		List<String> values = new ArrayList<>();
		for (Map.Entry<String, String> e : r.p.entrySet()) if (!e.getKey().equals("hash")) values.add(e.getValue());
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(String.join("+H+A+S+H+", values).getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
		if (!hex.toString().equals(r.get("hash"))) throw fail("bad hash");
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) ex.getResponseBody().write(body);
	}

	static byte[] png(String colour) throws IOException {
		if (!colour.matches("[0-9a-fA-F]{6}")) throw new Fail(404, "colour must be 6 hex digits");
		BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 96; x++) for (int y = 0; y < 96; y++) image.setRGB(x, y, Integer.parseInt(colour, 16));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	static JSONObject copy(JSONObject o) throws Exception { return new JSONObject(o.toString()); }

	static String now() { return DATE.format(Instant.now()); }

	static String money(long kopecks) { return String.format(Locale.ROOT, "%d.%02d", kopecks / 100, kopecks % 100); }

	static long kopecks(String amount) {
		try { return new BigDecimal(amount.trim().replace(',', '.')).movePointRight(2).setScale(0).longValueExact(); }
		catch (RuntimeException e) { throw fail("Неверная сумма"); }
	}
}
