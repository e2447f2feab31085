/*
 * Stand-in for the app's remote hosts (status, config, API, content, SmartAdServer), used by the tests and the
 * start class. It serves 127.0.0.1:80 (the hosts file maps the names there) and computes every answer from
 * stubs/data/catalogue.json: it filters, sorts, pages, searches and counts film hits and ad clicks.
 */
package com.torteza.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.InputStream;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import org.json.JSONArray;
import org.json.JSONObject;

public class StandInServer {
	private static final int PAGE_SIZE = 4;
	private static final String MEDIA = "http://www.media-host.example/", CONTENT = "http://content.vidora.example/",
			ADS = "http://mobile.smartadserver.com/";
	private static final Map<String, JSONObject> films = new LinkedHashMap<>(), channels = new LinkedHashMap<>(), ads = new HashMap<>();
	private static final Map<String, String> tagNames = new HashMap<>();
	private static final Map<String, Integer> hits = new ConcurrentHashMap<>(), clicks = new ConcurrentHashMap<>();
	private static JSONObject cat;
	private static Path dir;
	private static HttpServer server;

	public static synchronized void start() {
		if (server != null) return;
		try {
			HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			dir = Paths.get(System.getProperty("stubs.dir", "stubs"));
			if (!Files.exists(dir.resolve("catalogue.json"))) dir = dir.resolve("data");
			cat = new JSONObject(Files.readString(dir.resolve("catalogue.json")));
			JSONArray a = cat.getJSONArray("channels");
			for (int i = 0; i < a.length(); i++) {
				JSONObject c = a.getJSONObject(i);
				channels.put(c.getString("slug"), c);
				names(c.getJSONArray("tags"));
			}
			names(cat.getJSONArray("tags"));
			for (JSONObject f : list(cat.getJSONArray("films"))) films.put(f.getString("urlname"), f);
			for (Iterator<String> k = cat.getJSONObject("ads").keys(); k.hasNext();) {
				JSONObject ad = cat.getJSONObject("ads").getJSONObject(k.next());
				ads.put(ad.getString("id"), ad);
			}
			ThreadFactory daemons = r -> {
				Thread t = new Thread(r, "stand-in-server");
				t.setDaemon(true);
				return t;
			};
			s.setExecutor(Executors.newFixedThreadPool(4, daemons));
			s.createContext("/", StandInServer::handle);
			Thread t = daemons.newThread(s::start); // the dispatcher thread inherits daemon from its starter
			t.start();
			t.join();
			server = s;
		} catch (BindException e) {
			// another copy of this class (another class loader) already serves the port
		} catch (Exception e) {
			throw new IllegalStateException("stand-in server failed to start", e);
		}
	}

	/** Stops serving, as when the hosts can't be reached; start() serves again. */
	public static synchronized void stop() {
		if (server != null) server.stop(0);
		server = null;
	}

	public static int countClicks(String adId) {
		return count(clicks, "clicks", adId);
	}

	public static int hits(String urlname) {
		return count(hits, "hits", urlname);
	}

	// When another copy of the class serves the port, its counters are the real ones: ask it.
	private static int count(Map<String, Integer> m, String kind, String key) {
		if (server != null) return m.getOrDefault(key, 0);
		try (InputStream in = new URL("http://127.0.0.1/stand-in/" + kind + "/" + key).openConnection(Proxy.NO_PROXY).getInputStream()) {
			return Integer.parseInt(new String(in.readAllBytes(), StandardCharsets.UTF_8).trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static void handle(HttpExchange x) {
		try {
			x.getRequestBody().readAllBytes();
			URI u = x.getRequestURI();
			Object r;
			int code = 200;
			try {
				r = route(u.getRawPath().substring(1).split("/", -1), query(u.getRawQuery()));
			} catch (Exception e) {
				r = e.toString();
				code = 500;
			}
			if (r == null) {
				r = "Not found";
				code = 404;
			}
			String type = r instanceof String ? "text/plain" : "application/json";
			if (r instanceof Path p) type = p.toString().endsWith(".png") ? "image/png" : "video/mp4";
			byte[] b = r instanceof Path p ? Files.readAllBytes(p) : r.toString().getBytes(StandardCharsets.UTF_8);
			x.getResponseHeaders().set("Content-Type", type);
			x.sendResponseHeaders(code, b.length);
			x.getResponseBody().write(b);
		} catch (Exception e) {
			// the client went away
		} finally {
			x.close();
		}
	}

	private static Object route(String[] s, Map<String, String> q) throws Exception {
		int n = s.length;
		String b = n > 1 ? s[1] : "", c = n > 2 ? s[2] : "";
		switch (s[0]) {
		case "status.json":
			return n == 1 ? obj("status", cat.get("status")) : null;
		case "static":
			return String.join("/", s).equals("static/mobile/android_config_1.json")
					? obj("Splash", obj("android_default", CONTENT + cat.getString("splash"))) : null;
		case "images":
			return dir.resolve("image.png");
		case "films":
			return n == 2 && b.endsWith(".mp4") && films.containsKey(b.substring(0, b.length() - 4)) ? dir.resolve("film.mp4") : null;
		case "creatives":
			return n == 2 && b.endsWith(".png") && ads.containsKey(b.substring(0, b.length() - 4)) ? dir.resolve("image.png") : null;
		case "countclick":
			if (n != 2 || !ads.containsKey(b)) return null;
			clicks.merge(b, 1, Integer::sum);
			return "OK";
		case "stand-in":
			return n == 3 ? String.valueOf((b.equals("hits") ? hits : clicks).getOrDefault(c, 0)) : null;
		case "tag":
			return n == 2 ? tag(b, q) : n == 3 ? tagPart(b, c) : null;
		case "content":
			return n == 3 && films.containsKey(b) ? content(films.get(b), c, q) : null;
		case "search":
			String w = q.getOrDefault("query", "").trim().toLowerCase(Locale.ROOT);
			List<JSONObject> found = new ArrayList<>();
			for (JSONObject f : films.values())
				if (!w.isEmpty() && (f.getString("title") + "\n" + f.getString("description")).toLowerCase(Locale.ROOT).contains(w)) found.add(f);
			return n == 1 ? filmList(found, found.size()) : null;
		case "user":
			if (!String.join("/", s).equals("user/appuser/playlists")) return null;
			JSONArray items = new JSONArray();
			for (JSONObject p : list(cat.getJSONArray("playlists"))) items.put(obj("id", p.get("id")).put("name", p.get("name")));
			return data(obj("items", items));
		case "playlist":
			for (JSONObject p : list(cat.getJSONArray("playlists")))
				if (n == 2 && p.getString("id").equals(b)) {
					List<JSONObject> fs = new ArrayList<>();
					JSONArray a = p.getJSONArray("films");
					for (int i = 0; i < a.length(); i++) fs.add(films.get(a.getString(i)));
					return filmList(fs, fs.size());
				}
			return null;
		case "call2": // call2/pubmj/<site>/<page>/<format>/<master>/<time>/<target>/<device>/<agent>/
			if (n < 4 || !b.equals("pubmj")) return null;
			JSONObject ad = cat.getJSONObject("ads").optJSONObject(s[3]);
			if (ad == null) return obj("noAdAvailable", obj("message", "No ad for page " + s[3]));
			String id = ad.getString("id");
			return obj("ad", obj("creativetype", "0").put("creativeurl", ADS + "creatives/" + id + ".png")
					.put("clickurl", ad.get("clickurl")).put("countclickurl", ADS + "countclick/" + id)
					.put("text", ad.get("text")).put("transitiontype", "0"));
		default:
			return null;
		}
	}

	// tag/<slug>?sortBy=viewingcount|hotrating|publishedon&pageNumber=N
	private static Object tag(String slug, Map<String, String> q) throws Exception {
		List<JSONObject> fs = carrying(slug);
		Comparator<JSONObject> by = switch (q.getOrDefault("sortBy", "")) {
		case "viewingcount" -> Comparator.comparingInt(StandInServer::views);
		case "hotrating" -> Comparator.comparingDouble(f -> f.optDouble("rating"));
		case "publishedon" -> Comparator.comparingLong(f -> f.optLong("published"));
		default -> null;
		};
		if (by != null) fs.sort(by.reversed().thenComparing(f -> f.optString("id")));
		int from = Integer.parseInt(q.getOrDefault("pageNumber", "0")) * PAGE_SIZE;
		return filmList(fs.subList(Math.min(from, fs.size()), Math.min(from + PAGE_SIZE, fs.size())), fs.size());
	}

	private static Object tagPart(String slug, String part) throws Exception {
		JSONArray items = new JSONArray();
		if (part.equals("featured")) {
			List<JSONObject> fs = carrying(slug);
			return filmList(fs, fs.size());
		} else if (part.equals("descendants")) {
			JSONObject c = channels.get(slug);
			if (c != null) for (JSONObject t : list(c.getJSONArray("tags"))) items.put(obj("name", t.get("name")).put("url", t.get("slug")));
		} else if (part.equals("descendantsummary") && slug.equals("vj-home")) {
			for (JSONObject c : channels.values()) {
				List<JSONObject> tags = list(c.getJSONArray("tags"));
				tags.sort(Comparator.comparingInt(t -> -carrying(t.optString("slug")).size())); // stable: ties keep catalogue order
				JSONArray popular = new JSONArray();
				for (JSONObject t : tags.subList(0, Math.min(5, tags.size()))) popular.put(obj("name", t.get("name")).put("url", t.get("slug")));
				items.put(obj("name", c.get("name")).put("url", c.get("slug")).put("popularchildren", popular));
			}
		} else return null;
		return data(obj("items", items));
	}

	// content/<urlname>/related|text|hit
	private static Object content(JSONObject f, String part, Map<String, String> q) throws Exception {
		String u = f.getString("urlname");
		switch (part) {
		case "related":
			int max = Integer.parseInt(q.getOrDefault("maxItems", "10"));
			List<JSONObject> fs = new ArrayList<>();
			for (JSONObject o : films.values())
				if (fs.size() < max && o != f && o.getString("channel").equals(f.getString("channel"))) fs.add(o);
			return filmList(fs, fs.size());
		case "text":
			return data(obj("text", f.has("text") ? f.get("text") : JSONObject.NULL));
		case "hit":
			hits.merge(u, 1, Integer::sum);
			return obj("status", "ok");
		default:
			return null;
		}
	}

	private static JSONObject filmList(List<JSONObject> fs, int total) throws Exception {
		JSONArray items = new JSONArray();
		for (JSONObject f : fs) items.put(film(f));
		return data(obj("updated", cat.get("updated")).put("totalItems", total).put("items", items));
	}

	private static JSONObject film(JSONObject f) throws Exception {
		String u = f.getString("urlname");
		JSONObject o = new JSONObject(), c = channels.get(f.getString("channel"));
		for (String k : "id title description published duration rating ratingCount commentCount producer uploader classification".split(" "))
			o.put(k, f.get(k));
		JSONArray tags = new JSONArray(), t = f.getJSONArray("tags");
		for (int i = 0; i < t.length(); i++) tags.put(obj("name", tagNames.get(t.getString(i))).put("url", MEDIA + "tag/" + t.getString(i)));
		return o.put("url", MEDIA + "film/" + u).put("urlname", u).put("viewCount", views(f))
				.put("player", obj("master", CONTENT + "player/" + u)).put("content", obj("pho", CONTENT + "films/" + u + ".mp4"))
				.put("thumbnail", obj("widepostit", CONTENT + "images/" + u + "/WidePostit.png"))
				.put("category", obj("name", c.get("name")).put("url", c.get("slug"))).put("tags", tags);
	}

	private static int views(JSONObject f) {
		return f.optInt("viewCount") + hits.getOrDefault(f.optString("urlname"), 0);
	}

	private static List<JSONObject> carrying(String slug) {
		List<JSONObject> fs = new ArrayList<>();
		for (JSONObject f : films.values()) {
			JSONArray t = f.optJSONArray("tags");
			for (int i = 0; i < t.length(); i++) if (slug.equals(t.optString(i))) fs.add(f);
		}
		return fs;
	}

	private static void names(JSONArray tags) throws Exception {
		for (JSONObject t : list(tags)) tagNames.put(t.getString("slug"), t.getString("name"));
	}

	private static List<JSONObject> list(JSONArray a) throws Exception {
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) l.add(a.getJSONObject(i));
		return l;
	}

	private static JSONObject data(JSONObject o) throws Exception {
		return obj("data", o);
	}

	private static JSONObject obj(String k, Object v) throws Exception {
		return new JSONObject().put(k, v);
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null) for (String kv : raw.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
		return q;
	}
}
