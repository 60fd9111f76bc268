/*
 * Stands for VK (oauth.vk.com and api.vk.com): an in-memory replacement on 127.0.0.1:8182.
 * GET /authorize?...&redirect_uri=R: a login page; the same call with login=<name> signs that name in
 * (one VK user id per name, from 100001) and answers 302 to R#access_token=..&expires_in=86400&user_id=N
 * (user_id last, as the app parses it); with deny=1 it answers R#error=access_denied&... instead.
 * /method/wall.post {owner_id, message, attachments}: stores a post on the token user's wall and answers
 * {"response":{"post_id":N}} (ids per owner, increasing). The link is the first http(s) item of attachments,
 * else the first URL in the message (VK attaches such a link itself).
 * /method/wall.delete {owner_id, post_id} -> {"response":1}; /method/wall.getById {posts:"U_id,..."} ->
 * {"response":[{id, from_id, owner_id, date, text, is_archived, attachments:[{type:"link", link:{url}}]}]}
 * (posts that do not exist are left out; a post without a link has no attachments).
 * A missing, unknown or expired access_token answers {"error":{"error_code":5,...}}.
 * GET /share?url=U: VK's share page for the browser signed in by /authorize (cookie vk_uid); its form
 * (POST /share) puts U on that user's wall.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONObject;

public final class VkServer {

	public static final int PORT = 8182;
	public static final String URL = "http://127.0.0.1:" + PORT;
	static final long EXPIRES = 86400;
	static final Pattern LINK = Pattern.compile("https?://[^\\s,]+");
	static VkServer running;

	final HttpServer http;
	final SecureRandom random = new SecureRandom();
	final Map<String, Integer> ids = new HashMap<>(), browsers = new HashMap<>();
	final Map<String, long[]> tokens = new HashMap<>();
	final Map<Integer, TreeMap<Integer, JSONObject>> walls = new HashMap<>();
	final Map<Integer, Integer> lastPost = new HashMap<>();

	/** Starts the VK replacement once per class loader and returns the running one. */
	public static synchronized VkServer start() throws IOException {
		if (running == null) running = new VkServer();
		return running;
	}

	VkServer() throws IOException {
		http = Backend.serve(PORT, this::handle);
	}

	void handle(HttpExchange ex) throws IOException {
		try {
			Backend.Req r = Backend.read(ex);
			String path = ex.getRequestURI().getPath();
			synchronized (this) {
				if (path.equals("/authorize")) authorize(ex, r);
				else if (path.equals("/share")) share(ex, r);
				else if (path.startsWith("/method/")) Backend.send(ex, 200, "application/json; charset=utf-8", method(path.substring(8), r).toString().getBytes(StandardCharsets.UTF_8));
				else Backend.send(ex, 404, "text/plain", "not found".getBytes());
			}
		} catch (Exception e) {
			Backend.send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	void authorize(HttpExchange ex, Backend.Req r) throws IOException {
		String redirect = r.get("redirect_uri");
		// Any non-empty client_id and any redirect_uri are accepted here, unlike VK, which checks
		// both against a registered app.
		if (redirect.isEmpty() || r.get("client_id").isEmpty()) { Backend.send(ex, 400, "text/plain", "client_id and redirect_uri needed".getBytes()); return; }
		if (!r.get("deny").isEmpty()) { redirect(ex, redirect + "#error=access_denied&error_reason=user_denied&error_description=User%20denied%20your%20request"); return; }
		String login = r.get("login").trim();
		// Any bare name signs in with no password, unlike VK's login page, which asks for
		// credentials, and the scope parameter is never read.
		if (login.isEmpty()) {
			StringBuilder hidden = new StringBuilder();
			for (Map.Entry<String, String> e : r.p.entrySet()) hidden.append("<input type=\"hidden\" name=\"").append(e.getKey()).append("\" value=\"").append(e.getValue().replace("\"", "&quot;")).append("\">");
			html(ex, "Вход ВКонтакте", "<form action=\"/authorize\">" + hidden + "<input name=\"login\" placeholder=\"Имя\"><button>Войти</button>"
				+ "<button name=\"deny\" value=\"1\">Отмена</button></form>");
			return;
		}
		int uid = ids.computeIfAbsent(login, k -> 100001 + ids.size());
		String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
		// Every token here lasts EXPIRES seconds even when scope asks for offline access, which VK
		// answers with expires_in=0.
		tokens.put(token, new long[] {uid, System.currentTimeMillis() + EXPIRES * 1000});
		browsers.put(token, uid);
		ex.getResponseHeaders().add("Set-Cookie", "vk_uid=" + token + "; Path=/");
		redirect(ex, redirect + "#access_token=" + token + "&expires_in=" + EXPIRES + "&user_id=" + uid);
	}

	void share(HttpExchange ex, Backend.Req r) throws Exception {
		Integer uid = null;
		for (String h : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
			for (String c : h.split(";")) if (c.trim().startsWith("vk_uid=")) uid = browsers.get(c.trim().substring(7));
		String url = r.get("url");
		if (uid == null) {
			redirect(ex, "/authorize?client_id=share&redirect_uri=" + URLEncoder.encode(URL + "/share?url=" + URLEncoder.encode(url, StandardCharsets.UTF_8), StandardCharsets.UTF_8));
			return;
		}
		if (!ex.getRequestMethod().equals("POST")) {
			html(ex, "Поделиться", "<p>" + url + "</p><form method=\"post\" action=\"/share\"><input type=\"hidden\" name=\"url\" value=\"" + url + "\">"
				+ "<input name=\"message\" placeholder=\"Комментарий\"><button>Отправить</button></form>");
			return;
		}
		int id = post(uid, r.get("message"), url);
		html(ex, "Запись опубликована", "<p>" + uid + "_" + id + "</p><a href=\"" + url + "\">" + url + "</a>");
	}

	JSONObject method(String name, Backend.Req r) throws Exception {
		long[] token = tokens.get(r.get("access_token"));
		if (token == null || token[1] < System.currentTimeMillis()) return error(5, "User authorization failed: invalid access_token (4).");
		int uid = (int) token[0];
		int owner = r.get("owner_id").matches("-?\\d+") ? Integer.parseInt(r.get("owner_id")) : uid;
		switch (name) {
			case "wall.post":
				if (owner != uid) return error(214, "Access to adding post denied");
				if (r.get("message").isEmpty() && r.get("attachments").isEmpty()) return error(100, "One of the parameters specified was missing or invalid: message is undefined");
				String link = null;
				for (String a : r.get("attachments").split(",")) if (link == null && a.trim().matches("https?://.+")) link = a.trim();
				return new JSONObject().put("response", new JSONObject().put("post_id", post(uid, r.get("message"), link)));
			case "wall.delete":
				if (owner != uid) return error(15, "Access denied");
				TreeMap<Integer, JSONObject> wall = walls.get(owner);
				if (wall == null || !r.get("post_id").matches("\\d+") || wall.remove(Integer.parseInt(r.get("post_id"))) == null) return error(100, "One of the parameters specified was missing or invalid: post_id is invalid");
				return new JSONObject().put("response", 1);
			case "wall.getById":
				JSONArray found = new JSONArray();
				for (String p : r.get("posts").split(",")) {
					String[] parts = p.trim().split("_");
					if (parts.length != 2 || !parts[0].matches("-?\\d+") || !parts[1].matches("\\d+")) continue;
					JSONObject post = walls.getOrDefault(Integer.parseInt(parts[0]), new TreeMap<>()).get(Integer.parseInt(parts[1]));
					if (post != null) found.put(post);
				}
				return new JSONObject().put("response", found);
		}
		return error(3, "Unknown method passed");
	}

	/** Stores a post on the user's own wall; the link, else a URL in the message, is its attachment. */
	int post(int uid, String message, String link) throws Exception {
		int id = lastPost.merge(uid, 1, Integer::sum);
		Matcher inText = LINK.matcher(message);
		if (link == null && inText.find()) link = inText.group();
		JSONObject post = new JSONObject().put("id", id).put("from_id", uid).put("owner_id", uid).put("date", System.currentTimeMillis() / 1000)
			.put("text", message).put("is_archived", false);
		if (link != null) post.put("attachments", new JSONArray().put(new JSONObject().put("type", "link").put("link", new JSONObject().put("url", link).put("title", link))));
		walls.computeIfAbsent(uid, k -> new TreeMap<>()).put(id, post);
		return id;
	}

	static JSONObject error(int code, String message) throws Exception {
		// request_params is always an empty array here, while VK fills it with the parameters of
		// the failed call.
		return new JSONObject().put("error", new JSONObject().put("error_code", code).put("error_msg", message).put("request_params", new JSONArray()));
	}

	static void redirect(HttpExchange ex, String location) throws IOException {
		ex.getResponseHeaders().set("Location", location);
		ex.sendResponseHeaders(302, -1);
	}

	static void html(HttpExchange ex, String title, String body) throws IOException {
		Backend.send(ex, 200, "text/html; charset=utf-8", Backend.page(title, body).getBytes(StandardCharsets.UTF_8));
	}
}
