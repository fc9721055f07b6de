// Stand-in for the app maker's HTTP API server (test scope, also used by the start): serves every path the app's
// net/cmd classes call, answering {"code":0,"error":"…","data":…}, from stubs/server/seed.json and what clients send.
package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.*;
import java.util.regex.*;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

public class ApiServer {
	/** Marker text every SMS holds (the app's SMS reader looks for it). */
	public static final String SMS_MARK = "设手座";

	static class Seed {
		Map<String, String> version;
		List<Map<String, String>> themes, tags, ads, messages;
		List<String> hot_words, pasters;
		List<Map<String, Object>> regions;
		List<P> products;
	}

	static class P {
		String product_id, product_name, theme_id, s_img, content;
		int click_count;
		List<String> tags, marks, b_img;
		transient Set<String> todo = new LinkedHashSet<String>(), done = new LinkedHashSet<String>();
	}

	static class U {
		String id, mobile, password, screen_name, avatar, sign = "", gender = "0", province_id = "", city_id = "";
		LinkedHashMap<String, String> rec = new LinkedHashMap<String, String>(); // product id -> day recommended
		List<String[]> visits = new ArrayList<String[]>(); // {product id, day}
		List<Map<String, Object>> photos = new ArrayList<Map<String, Object>>();
	}

	static class Fail extends RuntimeException {
		final int code;

		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	private final File dir;
	private final Seed seed;
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	/**
	 * Users, tokens, codes, uploads, seen marks and click counts live only in this object's memory
	 * and are never written back to seed.json, so each new ApiServer starts again from the seed
	 * alone.
	 */
	private final Map<String, U> users = new LinkedHashMap<String, U>(); // by id
	private final Map<String, String> tokens = new HashMap<String, String>(), thirds = new HashMap<String, String>();
	private final Map<String, String> codes = new HashMap<String, String>(), sms = new HashMap<String, String>();
	private final Map<String, Map<String, Integer>> seen = new HashMap<String, Map<String, Integer>>();
	private final Random random = new Random();
	private HttpServer http;
	private int ids = 1000;

	/** Seed and images from stubs/server under the working directory (the project basedir). */
	public ApiServer() throws IOException {
		this(new File("stubs/server"));
	}

	public ApiServer(File dir) throws IOException {
		this.dir = dir;
		try (InputStreamReader r = new InputStreamReader(Files.newInputStream(new File(dir, "seed.json").toPath()), StandardCharsets.UTF_8)) {
			seed = gson.fromJson(r, Seed.class);
		}
	}

	/** Listens on 127.0.0.1:port (0 = a free port). */
	public synchronized ApiServer start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", ex -> {
			try {
				handle(ex);
			} catch (Exception e) {
				e.printStackTrace();
				send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} finally {
				ex.close();
			}
		});
		http.start();
		return this;
	}

	/** Base URL ending in "/"; the app appends the command path. */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public synchronized void stop() {
		if (http != null) http.stop(0);
		http = null;
	}

	/** The last SMS text "delivered" to this mobile (holds SMS_MARK and the 4-digit code), or null. */
	public synchronized String lastSms(String mobile) {
		return sms.get(mobile);
	}

	public static void main(String[] args) throws IOException {
		ApiServer s = new ApiServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("API server stand-in at " + s.url());
	}

	// ---- HTTP ----

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
		if (path.startsWith("img/")) {
			String name = path.substring(4);
			byte[] b = uploads.containsKey(name) ? uploads.get(name) : read(name);
			if (b == null) send(ex, 404, "text/plain", new byte[0]);
			else send(ex, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", b);
			return;
		}
		if (path.startsWith("download/")) {
			// The body is a short text naming the requested file, not an installable package, even
			// though the content type announces one; an update download in the app gets only these
			// bytes.
			send(ex, 200, "application/vnd.android.package-archive", ("stand-in package " + path.substring(9)).getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (path.startsWith("page/")) {
			send(ex, 200, "text/html; charset=utf-8", page(path.substring(5).split("/", 2)).getBytes(StandardCharsets.UTF_8));
			return;
		}
		Map<String, String> q = new HashMap<String, String>();
		Map<String, String[]> files = new HashMap<String, String[]>(); // name -> {filename, bytes as ISO-8859-1}
		parse(ex.getRequestURI().getRawQuery(), q);
		byte[] body = readAll(ex.getRequestBody());
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (type.startsWith("multipart/") && bm.find()) multipart(body, bm.group(1), q, files);
		else parse(new String(body, StandardCharsets.ISO_8859_1), q);
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		try {
			Object data = api(path, q, files);
			if (data == null) {
				send(ex, 404, "text/plain", new byte[0]);
				return;
			}
			out.put("code", 0);
			out.put("error", "");
			out.put("data", data);
		} catch (Fail f) {
			out.put("code", f.code);
			out.put("error", f.getMessage());
		}
		send(ex, 200, "application/json; charset=utf-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		if (b.length > 0) try (OutputStream o = ex.getResponseBody()) {
			o.write(b);
		}
	}

	private static void parse(String s, Map<String, String> q) throws IOException {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
	}

	/** Splits a multipart/form-data body; ISO-8859-1 keeps bytes one char each. */
	private static void multipart(byte[] body, String boundary, Map<String, String> q, Map<String, String[]> files) {
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split("--" + Pattern.quote(boundary))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0) continue;
			String head = part.substring(0, h), value = part.substring(h + 4);
			if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
			Matcher n = Pattern.compile("name=\"([^\"]*)\"").matcher(head), f = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
			if (!n.find()) continue;
			if (f.find()) files.put(n.group(1), new String[] { f.group(1), value });
			else q.put(n.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) o.write(buf, 0, n);
		return o.toByteArray();
	}

	private byte[] read(String name) throws IOException {
		File f = new File(dir, "img/" + new File(name).getName());
		return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
	}

	// ---- API ----

	private Object api(String path, Map<String, String> q, Map<String, String[]> files) throws IOException {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		String mobile = q.get("mobile"), pid = q.get("product_id");
		switch (path) {
		case "msg/send": {
			if (mobile == null || !mobile.matches("1\\d{10}")) throw new Fail(1, "手机号码格式不正确");
			boolean known = byMobile(mobile) != null;
			if ("0".equals(q.get("type")) && known) throw new Fail(1, "该手机号已注册");
			if ("1".equals(q.get("type")) && !known) throw new Fail(1, "该手机号未注册");
			// No text message leaves this server: the 4-digit code (1000 to 9999) is kept in codes
			// and its message in sms for lastSms and printed to standard output. A new send for
			// the same mobile replaces the earlier code, and checkCode removes it after one match,
			// so tests read the code here rather than from a phone.
			String code = String.valueOf(1000 + random.nextInt(9000));
			codes.put(mobile, code);
			sms.put(mobile, "【" + SMS_MARK + "】您的验证码是" + code + "，请勿告诉他人。");
			System.out.println("[SMS to " + mobile + "] " + sms.get(mobile));
			return "验证码已发送";
		}
		case "reg": {
			if (byMobile(mobile) != null) throw new Fail(1, "该手机号已注册");
			checkCode(mobile, q.get("code"));
			if (empty(q.get("password"))) throw new Fail(1, "密码不能为空");
			U u = newUser(empty(q.get("screen_name")) ? "用户" + mobile.substring(mobile.length() - 4) : q.get("screen_name"));
			u.mobile = mobile;
			u.password = q.get("password");
			if (files.containsKey("avater")) u.avatar = img(save(files.get("avater")));
			return login(u, m);
		}
		case "login": {
			U u = byMobile(mobile);
			if (u == null) throw new Fail(1, "该手机号未注册");
			if (!u.password.equals(q.get("password"))) throw new Fail(1, "密码错误");
			return login(u, m);
		}
		case "login/third": {
			if (empty(q.get("openid"))) throw new Fail(1, "第三方登录失败");
			String key = q.get("third_type") + ":" + q.get("openid");
			U u = users.get(thirds.get(key));
			if (u == null) {
				u = newUser(empty(q.get("screen_name")) ? "用户" + ids : q.get("screen_name"));
				if (!empty(q.get("avatar"))) u.avatar = q.get("avatar");
				thirds.put(key, u.id);
			}
			return login(u, m);
		}
		case "login/findPassword": {
			U u = byMobile(mobile);
			if (u == null) throw new Fail(1, "该手机号未注册");
			checkCode(mobile, q.get("code"));
			if (empty(q.get("password"))) throw new Fail(1, "密码不能为空");
			u.password = q.get("password");
			return "密码修改成功";
		}
		case "theme": {
			see(q, "product", seed.products.size());
			List<Object> l = new ArrayList<Object>();
			for (Map<String, String> t : page(seed.themes, q)) {
				int clicks = 0;
				for (P p : seed.products) if (p.theme_id.equals(t.get("theme_id"))) clicks += p.click_count;
				Map<String, Object> o = image(t, "image");
				o.put("click_count", String.valueOf(clicks));
				l.add(o);
			}
			return l;
		}
		case "ad": {
			List<Object> l = new ArrayList<Object>();
			for (Map<String, String> a : seed.ads) {
				Map<String, Object> o = image(a, "image");
				o.put("url", url() + "page/ad/" + a.get("ad_id"));
				l.add(o);
			}
			return l;
		}
		case "product": {
			String th = q.get("theme_id"), tg = q.get("tag_id"), s = q.get("search");
			List<P> l = new ArrayList<P>();
			for (P p : seed.products)
				if ((empty(th) || th.equals(p.theme_id)) && (empty(tg) || p.tags.contains(tg)) && (empty(s) || matches(p, s))) l.add(p);
			m.put("title", !empty(th) ? name(seed.themes, "theme_id", th) : !empty(tg) ? name(seed.tags, "tag_id", tg) : empty(s) ? "" : s);
			m.put("products", products(page(l, q)));
			return m;
		}
		case "product/rank": {
			see(q, "rank", seed.products.size());
			List<P> l = new ArrayList<P>(seed.products);
			Collections.sort(l, (a, b) -> b.click_count - a.click_count);
			return products(page(l, q));
		}
		case "product/recommend": {
			P p = today();
			see(q, "one", seed.products.indexOf(p) + 1);
			U u = user(q, false);
			m.put("product_id", p.product_id);
			m.putAll(image(Collections.singletonMap("image", p.b_img.get(0)), "image"));
			counts(p, u, m);
			return m;
		}
		case "product/details": {
			P p = product(pid);
			U u = user(q, false);
			p.click_count++;
			if (u != null) u.visits.add(new String[] { pid, day() });
			m.put("product_id", p.product_id);
			m.put("product_name", p.product_name);
			m.put("content", p.content);
			m.put("click_count", String.valueOf(p.click_count));
			counts(p, u, m);
			marks(p, m);
			List<String> big = new ArrayList<String>();
			for (String b : p.b_img) big.add(img(b));
			m.put("b_img", big);
			return m;
		}
		case "product/related": {
			P p = product(pid);
			List<P> l = new ArrayList<P>();
			for (P o : seed.products)
				if (o != p && (o.theme_id.equals(p.theme_id) || !Collections.disjoint(o.tags, p.tags))) l.add(o);
			return products(page(l, q));
		}
		case "tag": {
			List<Object> l = new ArrayList<Object>();
			for (Map<String, String> t : seed.tags) {
				Map<String, Object> o = new LinkedHashMap<String, Object>(t);
				int n = 0;
				for (P p : seed.products) if (p.tags.contains(t.get("tag_id"))) n++;
				o.put("count", n);
				l.add(o);
			}
			return l;
		}
		case "hot_words": {
			List<Object> l = new ArrayList<Object>();
			for (int i = 0; i < seed.hot_words.size(); i++) {
				Map<String, Object> o = new LinkedHashMap<String, Object>();
				o.put("name", seed.hot_words.get(i));
				o.put("url", url() + "page/word/" + i);
				l.add(o);
			}
			return l;
		}
		case "paster": {
			List<Object> l = new ArrayList<Object>();
			for (int i = 0; i < seed.pasters.size(); i++) {
				Map<String, Object> o = image(Collections.singletonMap("img", seed.pasters.get(i)), "img");
				o.put("id", String.valueOf(i + 1));
				l.add(o);
			}
			return l;
		}
		case "region/getList":
			return seed.regions;
		case "message": {
			see(q, "msg", seed.messages.size());
			List<Object> l = new ArrayList<Object>();
			List<Map<String, String>> all = new ArrayList<Map<String, String>>(seed.messages);
			Collections.reverse(all);
			for (Map<String, String> g : page(all, q)) {
				Map<String, Object> o = new LinkedHashMap<String, Object>(g);
				o.put("url", url() + "page/msg/" + g.get("id"));
				l.add(o);
			}
			m.put("message", l);
			return m;
		}
		case "index/getUpdate": {
			Map<String, Integer> s = seen(q);
			m.put("new_product", Math.max(0, seed.products.size() - get(s, "product", 0)));
			m.put("new_rank", Math.max(0, seed.products.size() - get(s, "rank", 0)));
			m.put("new_one", get(s, "one", 0) == seed.products.indexOf(today()) + 1 ? 0 : 1);
			m.put("new_message", Math.max(0, seed.messages.size() - get(s, "msg", 0)));
			return m;
		}
		case "version": {
			if (compare(seed.version.get("version"), q.get("version")) > 0) {
				m.put("version", seed.version.get("version"));
				m.put("package", url() + seed.version.get("package"));
			}
			return m;
		}
		case "user/info":
			return userInfo(user(q, true), q);
		case "user/edit": {
			U u = user(q, true);
			if (q.containsKey("screen_name")) u.screen_name = q.get("screen_name");
			if (q.containsKey("sign")) u.sign = q.get("sign");
			if (q.containsKey("gender")) u.gender = q.get("gender");
			if (q.containsKey("province_id")) u.province_id = q.get("province_id");
			if (q.containsKey("city_id")) u.city_id = q.get("city_id");
			if (files.containsKey("avatar")) u.avatar = img(save(files.get("avatar")));
			return "保存成功";
		}
		case "photo/upload": {
			U u = user(q, true);
			if (!files.containsKey("image")) throw new Fail(1, "请选择图片");
			Map<String, Object> ph = new LinkedHashMap<String, Object>();
			ph.put("id", String.valueOf(++ids));
			ph.put("product_id", pid);
			ph.put("title", q.containsKey("title") ? URLDecoder.decode(q.get("title"), "UTF-8") : "");
			String name = save(files.get("image"));
			ph.put("image", img(name));
			ph.put("image_info", info(uploads.get(name)));
			ph.put("ctime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			u.photos.add(0, ph);
			return ph;
		}
		case "user/photo":
			m.put("photo", page(user(q, true).photos, q));
			return m;
		case "user/delPhoto": {
			U u = user(q, true);
			for (Iterator<Map<String, Object>> it = u.photos.iterator(); it.hasNext();)
				if (it.next().get("id").equals(q.get("id"))) {
					it.remove();
					return "删除成功";
				}
			throw new Fail(1, "图片不存在");
		}
		case "user/recommend": {
			List<String[]> l = new ArrayList<String[]>();
			for (Map.Entry<String, String> e : user(q, true).rec.entrySet()) l.add(new String[] { e.getKey(), e.getValue() });
			m.put("visit", page(byDay(l), q));
			return m;
		}
		case "user/visit":
			m.put("visit", page(byDay(user(q, true).visits), q));
			return m;
		case "user/addRecommend":
		case "user/addDone": {
			U u = user(q, true);
			P p = product(pid);
			boolean rec = path.endsWith("Recommend");
			Set<String> set = rec ? p.todo : p.done;
			boolean add = set.add(u.id);
			if (!add) set.remove(u.id);
			if (rec && add) u.rec.put(pid, day());
			else if (rec) u.rec.remove(pid);
			m.put("count", set.size());
			if (add) m.put("message", rec ? "推荐成功" : "已标记为做过");
			return m;
		}
		default:
			return null;
		}
	}

	private Map<String, Object> login(U u, Map<String, Object> m) {
		m.put("token", UUID.randomUUID().toString().replace("-", ""));
		tokens.put((String) m.get("token"), u.id);
		m.put("user_id", u.id);
		return m;
	}

	private U newUser(String name) {
		U u = new U();
		u.id = String.valueOf(++ids);
		u.screen_name = name;
		u.avatar = img("avatar.png");
		users.put(u.id, u);
		return u;
	}

	private U byMobile(String mobile) {
		for (U u : users.values()) if (mobile != null && mobile.equals(u.mobile)) return u;
		return null;
	}

	private void checkCode(String mobile, String code) {
		if (code == null || !code.equals(codes.get(mobile))) throw new Fail(1, "验证码错误");
		codes.remove(mobile);
	}

	/** The token's user; a missing or unknown token fails when required. */
	private U user(Map<String, String> q, boolean required) {
		U u = users.get(tokens.get(String.valueOf(q.get("token"))));
		if (u == null && required) throw new Fail(2, empty(q.get("token")) ? "请先登录" : "登录已失效，请重新登录");
		return u;
	}

	private Map<String, Object> userInfo(U u, Map<String, String> q) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("user_id", u.id);
		m.put("mobile", u.mobile);
		m.put("screen_name", u.screen_name);
		m.put("avatar", u.avatar);
		m.put("sign", u.sign);
		m.put("signature", u.sign);
		m.put("gender", u.gender);
		m.put("province_id", u.province_id);
		m.put("city_id", u.city_id);
		m.put("province_name", "");
		m.put("city_name", "");
		for (Map<String, Object> p : seed.regions)
			if (p.get("id").equals(u.province_id)) {
				m.put("province_name", p.get("province_name"));
				for (Object c : (List<?>) p.get("city_list"))
					if (((Map<?, ?>) c).get("id").equals(u.city_id)) m.put("city_name", ((Map<?, ?>) c).get("city_name"));
			}
		m.put("msg_count", Math.max(0, seed.messages.size() - get(seen(q), "msg", 0)));
		return m;
	}

	/** Per-client marks of what was last fetched, for index/getUpdate: user id, else device. */
	private Map<String, Integer> seen(Map<String, String> q) {
		U u = user(q, false);
		String key = u != null ? u.id : "device:" + q.get("device");
		if (!seen.containsKey(key)) seen.put(key, new HashMap<String, Integer>());
		return seen.get(key);
	}

	private void see(Map<String, String> q, String what, int value) {
		if (get(q, "page", 1) == 1) seen(q).put(what, value);
	}

	private static int get(Map<String, ?> m, String key, int def) {
		return num(String.valueOf(m.get(key)), def);
	}

	private static int num(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static <T> List<T> page(List<T> all, Map<String, String> q) {
		int size = Math.max(1, get(q, "pagesize", 10)), from = Math.min(all.size(), (Math.max(1, get(q, "page", 1)) - 1) * size);
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
	}

	private P product(String id) {
		for (P p : seed.products) if (p.product_id.equals(id)) return p;
		throw new Fail(1, "商品不存在");
	}

	private P today() {
		return seed.products.get((int) (LocalDate.now().toEpochDay() % seed.products.size()));
	}

	private boolean matches(P p, String s) {
		if (p.product_name.contains(s) || p.content.contains(s)) return true;
		for (String t : p.tags) if (name(seed.tags, "tag_id", t).contains(s)) return true;
		return false;
	}

	private static String name(List<Map<String, String>> l, String key, String id) {
		for (Map<String, String> m : l) if (id.equals(m.get(key))) return m.get("name");
		return "";
	}

	private List<Object> products(List<P> l) {
		List<Object> out = new ArrayList<Object>();
		for (P p : l) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("product_id", p.product_id);
			m.put("product_name", p.product_name);
			m.put("click_count", p.click_count);
			m.put("s_img", img(p.s_img));
			m.put("s_img_info", info(p.s_img));
			marks(p, m);
			out.add(m);
		}
		return out;
	}

	private void marks(P p, Map<String, Object> m) {
		for (int i = 0; i < 10; i++) m.put((i < 5 ? "left_img" : "right_img") + (i % 5 + 1), img(p.marks.get(i)));
	}

	private static void counts(P p, U u, Map<String, Object> m) {
		m.put("todo_count", p.todo.size());
		m.put("done_count", p.done.size());
		m.put("is_todo", u != null && p.todo.contains(u.id));
		m.put("is_done", u != null && p.done.contains(u.id));
	}

	/** Visit lists: {time: day, products} per day, newest day and product first, each product once a day. */
	private List<Object> byDay(List<String[]> events) {
		Map<String, LinkedHashMap<String, Object>> days = new LinkedHashMap<String, LinkedHashMap<String, Object>>();
		for (int i = events.size() - 1; i >= 0; i--) {
			String[] e = events.get(i);
			if (!days.containsKey(e[1])) days.put(e[1], new LinkedHashMap<String, Object>());
			if (!days.get(e[1]).containsKey(e[0])) days.get(e[1]).put(e[0], products(Collections.singletonList(product(e[0]))).get(0));
		}
		List<Object> out = new ArrayList<Object>();
		for (Map.Entry<String, LinkedHashMap<String, Object>> d : days.entrySet()) {
			Map<String, Object> v = new LinkedHashMap<String, Object>();
			v.put("time", d.getKey());
			v.put("products", new ArrayList<Object>(d.getValue().values()));
			out.add(v);
		}
		return out;
	}

	/** Copies a seed entry, turning its image name into a URL of this server with image_info. */
	private Map<String, Object> image(Map<String, String> src, String key) {
		Map<String, Object> m = new LinkedHashMap<String, Object>(src);
		m.put(key, img(src.get(key)));
		m.put("image_info", info(src.get(key)));
		return m;
	}

	private String img(String name) {
		return url() + "img/" + name;
	}

	private Map<String, Integer> info(String name) {
		try {
			return info(read(name));
		} catch (IOException e) {
			return null;
		}
	}

	private static Map<String, Integer> info(byte[] b) {
		try {
			BufferedImage i = b == null ? null : ImageIO.read(new ByteArrayInputStream(b));
			if (i == null) return null;
			Map<String, Integer> m = new LinkedHashMap<String, Integer>();
			m.put("w", i.getWidth());
			m.put("h", i.getHeight());
			return m;
		} catch (IOException e) {
			return null;
		}
	}

	/** Keeps an uploaded file {filename, bytes} and answers its name under img/. */
	private String save(String[] file) {
		String ext = file[0].contains(".") ? file[0].substring(file[0].lastIndexOf('.')) : ".jpg";
		String name = "up_" + (++ids) + ext.toLowerCase();
		uploads.put(name, file[1].getBytes(StandardCharsets.ISO_8859_1));
		return name;
	}

	private static String day() {
		return LocalDate.now().toString();
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static int compare(String a, String b) {
		String[] x = String.valueOf(a).split("\\."), y = String.valueOf(b).split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = num(i < x.length ? x[i] : "0", 0) - num(i < y.length ? y[i] : "0", 0);
			if (d != 0) return d;
		}
		return 0;
	}

	/** Small pages for the web links of ads (page/ad/ID), messages (page/msg/ID) and hot words (page/word/INDEX). */
	private String page(String[] p) {
		StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
		String id = p.length > 1 ? p[1] : "";
		if (p[0].equals("ad")) for (Map<String, String> a : seed.ads) {
			if (!a.get("ad_id").equals(id)) continue;
			b.append("<h3>").append(a.get("title")).append("</h3><img src=\"").append(img(a.get("image"))).append("\"/><p>");
			if (!empty(a.get("product_id"))) b.append("<a href=\"ssz://product/").append(a.get("product_id")).append("\">去看看</a>");
			else if (!empty(a.get("them_id"))) b.append("<a href=\"ssz://theme/").append(a.get("them_id")).append("\">去看看</a>");
			b.append("</p>");
		}
		if (p[0].equals("msg")) for (Map<String, String> g : seed.messages)
			if (g.get("id").equals(id)) b.append("<h3>").append(g.get("title")).append("</h3><p>").append(g.get("ctime")).append("</p><p>").append(g.get("content")).append("</p>");
		if (p[0].equals("word") && id.matches("\\d+") && Integer.parseInt(id) < seed.hot_words.size()) {
			String w = seed.hot_words.get(Integer.parseInt(id));
			b.append("<h3>").append(w).append("</h3>");
			for (P x : seed.products) if (matches(x, w)) b.append("<p><a href=\"ssz://product/").append(x.product_id).append("\">").append(x.product_name).append("</a></p>");
		}
		return b.append("</body></html>").toString();
	}
}
