/*
 * Sends form and multipart POSTs to the configured server and plain GETs, and returns the body as
 * text. In a request map the first entry is built into the URL and the rest become form fields, so
 * callers have to put the action entry first; LinkedHashMap keeps that order. Every POST and
 * upload goes through open(), which attaches the shared cookie jar, and read(), which stores any
 * Set-Cookie before checking the status. A session cookie from one response is therefore sent on
 * later POSTs, while download bypasses both and sends no cookies.
 */
package com.fenlazo.unit.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenlazo.unit.FileUnit;
import com.fenlazo.unit.MyApplication;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 网络请求
 * 地址 = MyApplication.server + 第一个键 + "=" + 第一个值, 其余为表单字段
 * 失败时返回 "Error"; 登录得到的cookie随以后每个请求发送
 */
public class NetWork {
	/**
	 * Timeouts are in milliseconds: 15 s to connect, 30 s to read.
	 */
	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;
	// 保存的cookie name=value
	private static final Map<String, String> cookies = new LinkedHashMap<String, String>();

	public static String postURL(LinkedHashMap<String, Object> param, boolean isLogin, boolean isCookie) {
		return post(param);
	}

	public static String postURL(LinkedHashMap<String, Object> param, boolean outInputTo) {
		return post(param);
	}

	public static String upFile(File file, LinkedHashMap<String, Object> param, boolean outInputTo) {
		return upFile(file, param, outInputTo, null);
	}

	public static String upFile(File file, LinkedHashMap<String, Object> param, boolean outInputTo, String url) {
		HttpURLConnection conn = null;
		try {
			// A boundary stamped with the current time, which is unlikely to appear inside the
			// field or file data.
			String boundary = "----fenlazo" + System.currentTimeMillis();
			// With an explicit url the first map entry is not used for the address and is sent as
			// a field like the rest.
			conn = open(url == null ? getUrl(param) : url);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			Iterator<Map.Entry<String, Object>> it = param.entrySet().iterator();
			// Skips the first entry, which is already in the URL.
			if (url == null && it.hasNext()) {
				it.next();
			}
			while (it.hasNext()) {
				Map.Entry<String, Object> entry = it.next();
				out.write(("--" + boundary + "\r\n").getBytes("UTF-8"));
				out.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n").getBytes("UTF-8"));
				// String.valueOf sends a null value as the text "null".
				out.write((String.valueOf(entry.getValue()) + "\r\n").getBytes("UTF-8"));
			}
			out.write(("--" + boundary + "\r\n").getBytes("UTF-8"));
			// The file part is always named "file" and carries the file's own name.
			out.write(("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n").getBytes("UTF-8"));
			out.write("Content-Type: application/octet-stream\r\n\r\n".getBytes("UTF-8"));
			// The whole file is read into memory; readAll closes the FileInputStream.
			out.write(FileUnit.readAll(new FileInputStream(file)));
			// The closing boundary ends in "--", which ends the multipart body.
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.flush();
			out.close();
			return read(conn);
		} catch (Exception e) {
			// Any failure, including a missing file or an empty map, gives "Error".
			return "Error";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * GET请求,失败返回null
	 */
	public static String get(String url) {
		try {
			byte[] data = download(url);
			// A failed download gives null, which is passed on.
			return data == null ? null : new String(data, "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * GET请求(不带cookie)的全部内容,失败返回null
	 */
	static byte[] download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			// Any status other than 200 gives null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return FileUnit.readAll(conn.getInputStream());
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public static boolean haveNetworkConnection(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			// True only if an active network exists and is connected.
			return info != null && info.isConnected();
		} catch (Exception e) {
			return false;
		}
	}

	private static String post(LinkedHashMap<String, Object> param) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			Iterator<Map.Entry<String, Object>> it = param.entrySet().iterator();
			// Skips the URL entry; with an empty map this throws, and the catch turns it into
			// "Error".
			it.next();
			while (it.hasNext()) {
				Map.Entry<String, Object> entry = it.next();
				if (body.length() > 0) {
					body.append("&");
				}
				// Key and value are URL-encoded: fields name "a b" and pwd "x&y" give
				// "name=a+b&pwd=x%26y".
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=").append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
			conn = open(getUrl(param));
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			return read(conn);
		} catch (Exception e) {
			return "Error";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String getUrl(LinkedHashMap<String, Object> param) throws Exception {
		Map.Entry<String, Object> first = param.entrySet().iterator().next();
		// The key is appended raw and only the value is encoded: the first entry ("act", "get
		// list") gives server + "act=get+list".
		return MyApplication.server + first.getKey() + "=" + URLEncoder.encode(String.valueOf(first.getValue()), "UTF-8");
	}

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setUseCaches(false);
		String cookie = getCookie();
		if (cookie.length() > 0) {
			conn.setRequestProperty("Cookie", cookie);
		}
		return conn;
	}

	private static String read(HttpURLConnection conn) throws Exception {
		int code = conn.getResponseCode();
		// Cookies are saved before the status check, so cookies sent with an error response are
		// kept too.
		saveCookie(conn);
		if (code != HttpURLConnection.HTTP_OK) {
			return "Error";
		}
		// The body is always decoded as UTF-8, whatever charset the response declares.
		return new String(FileUnit.readAll(conn.getInputStream()), "UTF-8");
	}

	/**
	 * Joins the stored pairs in insertion order as "a=1; b=2"; synchronizing on the map keeps a
	 * concurrent saveCookie from changing it mid-iteration.
	 */
	private static String getCookie() {
		synchronized (cookies) {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> entry : cookies.entrySet()) {
				if (sb.length() > 0) {
					sb.append("; ");
				}
				sb.append(entry.getKey()).append("=").append(entry.getValue());
			}
			return sb.toString();
		}
	}

	private static void saveCookie(HttpURLConnection conn) {
		for (Map.Entry<String, List<String>> field : conn.getHeaderFields().entrySet()) {
			// The status line comes with a null key, which equalsIgnoreCase rejects, and the
			// header name is matched in any case.
			if (!"Set-Cookie".equalsIgnoreCase(field.getKey())) {
				continue;
			}
			synchronized (cookies) {
				for (String header : field.getValue()) {
					// Only name=value before the first ';' is kept: "sid=abc; Path=/" stores sid
					// as "abc", attributes such as Path or Expires are dropped, and a later cookie
					// with the same name replaces the earlier one.
					String pair = header.split(";", 2)[0].trim();
					int eq = pair.indexOf('=');
					// eq > 0 skips pairs with no '=' or with an empty name.
					if (eq > 0) {
						cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
					}
				}
			}
		}
	}
}
