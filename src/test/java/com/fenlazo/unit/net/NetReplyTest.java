/*
 * Tests RequestUrl.common, JsonData.getMsg and BitmapManager against a local HttpServer. serve()
 * starts that server and points the static MyApplication.server at it, and restore() puts back the
 * saved address and stops the server after every test. Each request the server receives is turned
 * into a map of its form fields and added to requests, so a test can check which calls the app
 * made and in what order.
 */
package com.fenlazo.unit.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.fenlazo.bean.DataInfo;
import com.fenlazo.ui.R;
import com.fenlazo.unit.FileUnit;
import com.fenlazo.unit.MyApplication;
import com.fenlazo.unit.StringUnit;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** What the app makes of a backend that is down, answers an HTTP error, text that is not JSON or null values, and of a late picture. */
@RunWith(RobolectricTestRunner.class)
public class NetReplyTest {
	/**
	 * This is captured when the test object is built, before serve() or a test overwrites the
	 * static field.
	 */
	private final String server = MyApplication.server;
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * It is synchronized because the server's handler thread adds to it while the test thread
	 * reads it.
	 */
	private final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<>());
	private HttpServer http;

	@After
	public void restore() {
		MyApplication.server = server;
		if (http != null) {
			http.stop(0);
		}
	}

	@Test
	public void noServerOrAnHttpErrorGivesTheNetworkMessage() throws Exception {
		// Binding a free loopback port and then closing it gives an address where nothing listens,
		// so the connection is refused.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		MyApplication.server = "http://127.0.0.1:" + closed.getLocalPort();
		closed.close();
		DataInfo down = RequestUrl.common(app, "get_version", null);
		assertEquals(0, down.getState());
		assertEquals(app.getString(R.string.net_error), down.getMessage());

		serve(500, "<b>Internal Server Error</b>");
		DataInfo failed = RequestUrl.common(app, "get_version", null);
		assertEquals(0, failed.getState());
		assertEquals(app.getString(R.string.net_error), failed.getMessage());
		// Only the 500 reply reached this server. One request means the HTTP error sent no
		// feedback report.
		assertEquals(1, requests.size());
	}

	@Test
	public void aReplyThatIsNotJsonFailsAndIsReportedOnce() throws Exception {
		serve(200, "<br />\n<b>Parse error</b>: unexpected \"}\" in C:\\www\\api.php on line 12");
		DataInfo d = RequestUrl.common(app, "demand_list", new String[] {"now_page", "1"});
		assertEquals(0, d.getState());
		assertEquals("很抱歉!与服务通信出现错误,技术人员正在努力解决中...", d.getMessage());
		// the call and one report of it, not a report of the report's own failed reply
		assertEquals(2, requests.size());
		assertEquals("demand_list", requests.get(0).get("method"));
		assertEquals("feedback", requests.get(1).get("method"));
		// The report's data field is JSON. Its message must end with the reply with tags stripped,
		// the double quotes turned single and the backslashes turned into slashes.
		String message = new JSONObject(requests.get(1).get("data")).getString("message");
		assertTrue(message, message.endsWith(" PHP-Error Parse error : unexpected '}' in C:/www/api.php on line 12"));
	}

	@Test
	public void nullValuesReadAsEmptyAndTextKeepsItsNull() throws Exception {
		String reply = "{\"state\":1,\"message\":\"ok\",\"data\":{\"title\":\"annulled\",\"img\":null,\"tags\":[null,\"a\"]}}";
		// Both getMsg overloads get the same reply and must read it the same way.
		for (DataInfo d : new DataInfo[] {JsonData.getMsg(reply), JsonData.getMsg(reply, app, 1)}) {
			assertEquals(1, d.getState());
			JSONObject data = new JSONObject(d.getData());
			assertEquals("annulled", data.getString("title"));
			// A JSON null comes back as an empty string, both as an object value and inside an
			// array.
			assertEquals("", data.getString("img"));
			assertEquals("[\"\",\"a\"]", data.getJSONArray("tags").toString());
		}
	}

	@Test
	public void aLateDownloadLeavesARecycledViewItsNewPicture() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		serve(200, png.toByteArray());
		String a = MyApplication.server + "/a.png", b = MyApplication.server + "/b.png";
		// b's cache file is written first as a 2×2 image, so b loads from the cache while a needs
		// the 4×4 download.
		FileUnit.saveToLocal(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), FileUnit.getImgNetPath(app, StringUnit.changeImgName(b)));
		ImageView view = new ImageView(app);
		BitmapManager images = new BitmapManager();
		images.loadPic(app, a, view);
		images.loadPic(app, b, view);
		File cachedA = FileUnit.getImgNetPath(app, StringUnit.changeImgName(a));
		// Idling the main looper runs the posted main-thread work. The loop stops when a's file is
		// cached, or after 10 seconds.
		for (long end = System.currentTimeMillis() + 10000; !cachedA.exists() && System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(cachedA.exists());
		// A width of 2 means a's late 4×4 download did not replace b's picture in the reused view.
		assertEquals(2, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
	}

	private void serve(int code, String reply) throws Exception {
		serve(code, reply.getBytes(StandardCharsets.UTF_8));
	}

	/** Points the app at a server that answers every request so and records its method and form fields. */
	private void serve(int code, byte[] b) throws Exception {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", ex -> {
			Map<String, String> fields = new HashMap<>();
			// The query string and the body are joined, so fields sent either way are recorded.
			String form = ex.getRequestURI().getRawQuery() + "&" + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			for (String pair : form.split("&")) {
				// Splitting at the first '=' only keeps any '=' inside a value, and a key with no
				// '=' maps to "".
				String[] kv = pair.split("=", 2);
				fields.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
			requests.add(fields);
			ex.sendResponseHeaders(code, b.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(b);
			}
		});
		http.start();
		// Port 0 in create lets the system pick a free port, which is read back here.
		MyApplication.server = "http://127.0.0.1:" + http.getAddress().getPort();
	}
}
