package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the app's HTTP JSON backend: the methods RequestUrl calls on
 * /PhoneApi/PhoneApi/index.php?app=android&method=…, /telserver/TelHandlerPartial.ashx?action=… and
 * /userserver/msghandler.ashx?action=…, the uploaded files under /files/, the map service's web
 * geocoder (/geocoder) and the payment service's notify call (/notify). Everything is kept in memory
 * while the process runs; categories, notices and the app version are seeded from backend.json
 * (stubs/data). Codes that would go out by SMS or e-mail are kept for lastCode.
 */
public final class Backend {
	static final String NOT_LOGGED = "您还未登陆,请先登陆";
	private static final List<String> API_PATHS = List.of("/PhoneApi/PhoneApi/index.php",
			"/telserver/TelHandlerPartial.ashx", "/userserver/msghandler.ashx");
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final Map<String, Function<Call, JSONObject>> routes = new HashMap<>();
	private static final Map<String, Integer> sessions = new HashMap<>();
	// number -> {code, purpose}: the code that is still valid; lastCodes keeps every last one sent
	private static final Map<String, String[]> codes = new HashMap<>();
	private static final Map<String, String> lastCodes = new HashMap<>();
	private static final Map<String, byte[]> files = new HashMap<>();
	private static final List<Rec> feedback = new ArrayList<>();
	static final List<Rec> categories = new ArrayList<>();
	private static final List<Rec> notices = new ArrayList<>();
	// the current app version that get_version answers
	private static final Rec version = new Rec();
	private static int fileSeq;
	private static String fileBase = "http://127.0.0.1";

	static {
		seed();
		Accounts.routes(routes);
		Demands.routes(routes);
		Money.routes(routes);
		routes.put("service_class_list", c -> ok("获取成功", categories));
		routes.put("get_version", Backend::getVersion);
		routes.put("feedback", Backend::feedback);
		routes.put("upload", Backend::upload);
		routes.put("getpushinfo", Backend::notices);
		routes.put("getpushinfodatail", Backend::notice);
		routes.put("getContact", Backend::contacts);
	}

	private Backend() {
	}

	/** Starts the HTTP server on the port (0 = a free one) and returns the bound port. */
	public static int start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", Backend::exchange);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		int bound = server.getAddress().getPort();
		synchronized (Accounts.class) {
			fileBase = "http://127.0.0.1:" + bound;
		}
		System.out.println("backend: http://127.0.0.1:" + bound);
		return bound;
	}

	/** The last code "sent" by SMS or e-mail to the phone number or address, or null. */
	public static String lastCode(String number) {
		synchronized (Accounts.class) {
			return lastCodes.get(number);
		}
	}

	/** Sets the app version that get_version answers (seeded: versionCode 1, "1.0"). */
	public static void setVersion(int versionCode, String versionName, String log) {
		synchronized (Accounts.class) {
			version.set("version", versionCode).set("version_user", versionName).set("logstring", log);
			release();
		}
	}

	/** Keeps the package of the current version as a file, and points downloat_url at it. */
	private static void release() {
		String name = "fenlazo-" + version.i("version") + ".apk";
		// a stand-in package: an archive that holds the version's name and log
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(buf)) {
			zip.putNextEntry(new ZipEntry("version.txt"));
			zip.write((version.s("version_user") + "\n" + version.s("logstring")).getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		files.put(name, buf.toByteArray());
		version.set("downloat_url", "/files/" + name);
	}

	/** Keeps the bytes as a file and returns the URL it is served at. */
	public static String storeFile(byte[] bytes, String ext) {
		synchronized (Accounts.class) {
			return fileBase + "/files/" + keepFile("f", bytes, ext);
		}
	}

	// ---------------------------------------------------------------- HTTP

	private static void exchange(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> query = new HashMap<>();
			parseForm(ex.getRequestURI().getRawQuery(), query);
			if (path.startsWith("/files/")) {
				serveFile(ex, path.substring("/files/".length()));
				return;
			}
			String base = "http://" + ex.getRequestHeaders().getFirst("Host");
			if (path.equals("/geocoder")) {
				send(ex, 200, Geocoder.answer(query.get("location")).toString());
				return;
			}
			if (path.equals("/notify")) {
				JSONObject reply;
				synchronized (Accounts.class) {
					reply = Money.notify(query.get("order_no"));
				}
				send(ex, StringUtil.toInt(reply.optString("state")) == 1 ? 200 : 404, reply.toString());
				return;
			}
			String method = query.containsKey("method") ? query.get("method") : query.get("action");
			if (!API_PATHS.contains(path) || method == null) {
				send(ex, 404, reply(0, "没有这个接口", null, null).toString());
				return;
			}
			Call call = new Call(method, base, cookie(ex));
			call.form.putAll(query);
			readBody(ex, call);
			JSONObject reply;
			synchronized (Accounts.class) {
				call.uid = call.token == null ? null : sessions.get(call.token);
				reply = answer(call);
			}
			if (call.newToken != null) {
				ex.getResponseHeaders().add("Set-Cookie", "session=" + call.newToken + "; Path=/");
			}
			send(ex, 200, reply.toString());
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, reply(0, "服务器内部错误", null, null).toString());
		} finally {
			ex.close();
		}
	}

	private static JSONObject answer(Call call) {
		Function<Call, JSONObject> route = routes.get(call.method);
		if (route == null) {
			return reply(0, "没有这个方法: " + call.method, null, null);
		}
		try {
			call.parseData();
			return route.apply(call);
		} catch (Fail f) {
			return reply(0, f.getMessage(), null, f.count);
		}
	}

	private static String cookie(HttpExchange ex) {
		List<String> headers = ex.getRequestHeaders().get("Cookie");
		if (headers != null) {
			for (String header : headers) {
				for (String pair : header.split(";")) {
					pair = pair.trim();
					if (pair.startsWith("session=")) {
						return pair.substring("session=".length());
					}
				}
			}
		}
		return null;
	}

	private static void readBody(HttpExchange ex, Call call) throws IOException {
		byte[] body;
		try (InputStream in = ex.getRequestBody()) {
			body = in.readAllBytes();
		}
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
			if (m.find()) {
				readMultipart(body, m.group(1), call);
			}
		} else {
			parseForm(new String(body, StandardCharsets.UTF_8), call.form);
		}
	}

	private static void parseForm(String text, Map<String, String> into) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int i = pair.indexOf('=');
			String key = i < 0 ? pair : pair.substring(0, i);
			String value = i < 0 ? "" : pair.substring(i + 1);
			into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	// parts are found on the ISO-8859-1 text of the body, which maps each byte to one char
	private static void readMultipart(byte[] body, String boundary, Call call) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		String delimiter = "--" + boundary;
		int at = all.indexOf(delimiter);
		while (at >= 0) {
			int start = at + delimiter.length();
			if (all.startsWith("--", start)) {
				break;
			}
			int next = all.indexOf("\r\n" + delimiter, start);
			if (next < 0) {
				break;
			}
			String part = all.substring(start + 2, next);
			int split = part.indexOf("\r\n\r\n");
			if (split >= 0) {
				String headers = new String(part.substring(0, split).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
				byte[] content = part.substring(split + 4).getBytes(StandardCharsets.ISO_8859_1);
				Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
				Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
				if (file.find()) {
					call.file = content;
					call.fileName = file.group(1);
				} else if (name.find()) {
					call.form.put(name.group(1), new String(content, StandardCharsets.UTF_8));
				}
			}
			at = next + 2;
		}
	}

	private static void send(HttpExchange ex, int status, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static void serveFile(HttpExchange ex, String name) throws IOException {
		byte[] bytes;
		synchronized (Accounts.class) {
			bytes = files.get(name);
			if (bytes == null) {
				// the thumbnail of a.jpg is a_s.jpg: the same bytes
				Matcher m = Pattern.compile("(.+)_s(\\.[^.]+)").matcher(name);
				if (m.matches()) {
					bytes = files.get(m.group(1) + m.group(2));
				}
			}
		}
		if (bytes == null) {
			send(ex, 404, reply(0, "文件不存在", null, null).toString());
			return;
		}
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		String type = ext.equals("png") ? "image/png" : ext.equals("jpg") || ext.equals("jpeg") ? "image/jpeg"
				: ext.equals("amr") ? "audio/amr" : "application/octet-stream";
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String keepFile(String prefix, byte[] bytes, String ext) {
		ext = ext == null ? "" : ext.toLowerCase().replaceAll("[^a-z0-9]", "");
		String name = prefix + (++fileSeq) + "." + (ext.isEmpty() ? "jpg" : ext);
		files.put(name, bytes);
		return name;
	}

	// ---------------------------------------------------------------- shared by the domains

	/** One request: its method, the keys of its `data` JSON and its plain form fields, its session. */
	static final class Call {
		final String method;
		final String base;
		final String token;
		final Map<String, String> form = new HashMap<>();
		final Map<String, String> data = new HashMap<>();
		Integer uid;
		String newToken;
		byte[] file;
		String fileName;

		Call(String method, String base, String token) {
			this.method = method;
			this.base = base;
			this.token = token;
		}

		void parseData() {
			String text = form.get("data");
			if (text == null || text.isEmpty()) {
				return;
			}
			try {
				JSONObject json = new JSONObject(text);
				for (Iterator<String> it = json.keys(); it.hasNext();) {
					String key = it.next();
					data.put(key, json.optString(key));
				}
			} catch (JSONException e) {
				throw new Fail("参数格式不正确");
			}
		}

		/** The value as sent (data first, then form fields), "" if absent. */
		String raw(String key) {
			String v = data.containsKey(key) ? data.get(key) : form.get(key);
			return v == null ? "" : v;
		}

		String s(String key) {
			return raw(key).trim();
		}

		int i(String key, int otherwise) {
			try {
				return Integer.parseInt(s(key));
			} catch (NumberFormatException e) {
				return otherwise;
			}
		}

		/** The logged-in user's id; a reply saying 未登陆 otherwise. */
		int user() {
			if (uid == null) {
				throw new Fail(NOT_LOGGED);
			}
			return uid;
		}
	}

	/** A refusal: answered as state 0 with the message (and a count, if set). */
	static final class Fail extends RuntimeException {
		final String count;

		Fail(String message) {
			this(message, null);
		}

		Fail(String message, String count) {
			super(message, null, false, false);
			this.count = count;
		}
	}

	/** A record of the state: a map that turns into the JSON object the app reads. */
	static final class Rec extends LinkedHashMap<String, Object> {
		Rec set(String key, Object value) {
			put(key, value);
			return this;
		}

		String s(String key) {
			Object v = get(key);
			return v == null ? "" : v.toString();
		}

		int i(String key) {
			Object v = get(key);
			return v instanceof Number ? ((Number) v).intValue() : StringUtil.toInt(s(key));
		}

		double d(String key) {
			Object v = get(key);
			return v instanceof Number ? ((Number) v).doubleValue() : StringUtil.toDouble(s(key));
		}

		Rec copy(String... keys) {
			Rec r = new Rec();
			for (String k : keys) {
				r.put(k, containsKey(k) ? get(k) : "");
			}
			return r;
		}
	}

	/** Small parsing helpers. */
	static final class StringUtil {
		static int toInt(String s) {
			try {
				return Integer.parseInt(s.trim());
			} catch (RuntimeException e) {
				return 0;
			}
		}

		static double toDouble(String s) {
			try {
				return Double.parseDouble(s.trim());
			} catch (RuntimeException e) {
				return 0;
			}
		}
	}

	static JSONObject reply(int state, String message, Object data, String count) {
		Rec r = new Rec().set("state", state).set("message", message);
		if (data != null) {
			r.set("data", data);
		}
		if (count != null) {
			r.set("count", count);
		}
		return new JSONObject(r);
	}

	static JSONObject ok(String message) {
		return reply(1, message, null, null);
	}

	static JSONObject ok(String message, Object data) {
		return reply(1, message, data, null);
	}

	/** One page of rows (now_page from 1, page_num rows), count = all rows; none: a 没有找到 refusal. */
	static JSONObject page(Call c, List<? extends Map<String, Object>> rows, String none) {
		return page(rows, c.i("now_page", 1), c.i("page_num", 10), none);
	}

	static JSONObject page(List<? extends Map<String, Object>> rows, int page, int size, String none) {
		if (rows.isEmpty()) {
			throw new Fail(none);
		}
		page = Math.max(page, 1);
		size = Math.max(size, 1);
		int from = (page - 1) * size;
		if (from >= rows.size()) {
			throw new Fail("没有找到更多数据了", String.valueOf(rows.size()));
		}
		List<? extends Map<String, Object>> slice = rows.subList(from, Math.min(rows.size(), from + size));
		return reply(1, "获取成功", new JSONArray(slice), String.valueOf(rows.size()));
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String today() {
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	static String digits(int n) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++) {
			b.append(RANDOM.nextInt(10));
		}
		return b.toString();
	}

	static String md5(String text) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				b.append(String.format("%02x", x));
			}
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Logs the call's client in as the user: a new session whose token goes out as a cookie. */
	static void openSession(Call c, int uid) {
		String token = digits(24);
		sessions.put(token, uid);
		c.uid = uid;
		c.newToken = token;
	}

	/** "Sends" a code by SMS or e-mail: it is kept for checkCode and for lastCode. */
	static void sendCode(String number, String purpose) {
		String code = digits(6);
		codes.put(number, new String[] {code, purpose});
		lastCodes.put(number, code);
	}

	/** Refuses unless yzm is the code last sent to the number for that purpose; a good code is used up. */
	static void checkCode(String number, String purpose, String yzm) {
		if (yzm.isEmpty()) {
			throw new Fail("验证码不能为空");
		}
		String[] code = codes.get(number);
		if (code == null || !code[1].equals(purpose) || !code[0].equals(yzm)) {
			throw new Fail("验证码不正确");
		}
		codes.remove(number);
	}

	static boolean isMobile(String s) {
		return s.matches("1[3-9]\\d{9}");
	}

	static boolean isEmail(String s) {
		return s.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	static Rec category(int id) {
		for (Rec c : categories) {
			if (c.i("id") == id) {
				return c;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- small methods

	private static JSONObject getVersion(Call c) {
		Rec v = new Rec();
		v.putAll(version);
		v.set("downloat_url", c.base + v.s("downloat_url"));
		return ok("获取成功", v);
	}

	private static JSONObject feedback(Call c) {
		int uid = c.user();
		if (c.s("message").isEmpty()) {
			throw new Fail("反馈内容不能为空");
		}
		feedback.add(new Rec().set("uid", uid).set("message", c.s("message")).set("addtime", now()));
		return ok("感谢您的反馈!我们会尽快处理");
	}

	// upload: data {id, mulu (folder), type}, the file in the part named "file"; data = its URL
	private static JSONObject upload(Call c) {
		c.user();
		if (c.file == null || c.file.length == 0) {
			throw new Fail("没有收到上传的文件");
		}
		String folder = c.s("mulu").replaceAll("[^A-Za-z_]", "");
		String ext = c.fileName != null && c.fileName.contains(".") ? c.fileName.substring(c.fileName.lastIndexOf('.') + 1) : "jpg";
		return ok("上传成功", c.base + "/files/" + keepFile(folder.isEmpty() ? "f" : folder, c.file, ext));
	}

	// getpushinfo (form field userid, optional): the notices for everyone, and the user's own when
	// userid is the logged-in user; oldest first
	private static JSONObject notices(Call c) {
		String userid = c.s("userid");
		if (!userid.isEmpty() && (c.uid == null || !userid.equals(String.valueOf(c.uid)))) {
			throw new Fail(NOT_LOGGED);
		}
		List<Rec> rows = new ArrayList<>();
		for (Rec n : notices) {
			if (n.i("toID") == 0 || String.valueOf(n.i("toID")).equals(userid)) {
				rows.add(n);
			}
		}
		if (rows.isEmpty()) {
			throw new Fail("没有找到新消息");
		}
		return reply(1, "获取成功", rows, String.valueOf(rows.size()));
	}

	private static JSONObject notice(Call c) {
		for (Rec n : notices) {
			if (n.i("id") == c.i("id", -1) && (n.i("toID") == 0 || c.uid != null && n.i("toID") == c.uid)) {
				return ok("获取成功", n);
			}
		}
		throw new Fail("没有找到这条消息");
	}

	// getContact: [{"<uid>": "<name>"}, …] from the contacts the chat server keeps
	private static JSONObject contacts(Call c) {
		List<Map<String, String>> rows = new ArrayList<>();
		for (Map.Entry<Integer, String> e : Accounts.contacts(c.user()).entrySet()) {
			rows.add(Map.of(String.valueOf(e.getKey()), e.getValue()));
		}
		if (rows.isEmpty()) {
			throw new Fail("没有找到联系人");
		}
		return reply(1, "获取成功", rows, String.valueOf(rows.size()));
	}

	// ---------------------------------------------------------------- seed data (backend.json)

	private static void seed() {
		try (InputStream in = Backend.class.getClassLoader().getResourceAsStream("backend.json")) {
			if (in == null) {
				throw new IllegalStateException("backend.json is not on the class path");
			}
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			in.transferTo(buf);
			JSONObject json = new JSONObject(buf.toString(StandardCharsets.UTF_8));
			version.putAll(toRec(json.getJSONObject("version")));
			release();
			JSONArray cats = json.getJSONArray("categories");
			for (int i = 0; i < cats.length(); i++) {
				categories.add(toRec(cats.getJSONObject(i)));
			}
			JSONArray list = json.getJSONArray("notices");
			for (int i = 0; i < list.length(); i++) {
				notices.add(toRec(list.getJSONObject(i)));
			}
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("backend.json: " + e);
		}
	}

	private static Rec toRec(JSONObject json) throws JSONException {
		Rec r = new Rec();
		for (Iterator<String> it = json.keys(); it.hasNext();) {
			String key = it.next();
			r.put(key, json.get(key));
		}
		return r;
	}
}
