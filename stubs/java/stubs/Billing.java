package stubs;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Stands in for the payment services (Alipay, WeChat Pay). It answers unpaid unless a test has set
 * answerPaid; a paid order is first reported to the order's notify_url, as a payment service tells
 * the merchant's server.
 */
public class Billing {
	public static boolean answerPaid = false;

	// order is "order_no=<no>&money=<amount>&notify_url=<url>"; the call does network I/O: not on the UI thread.
	public static boolean pay(String order) {
		if (!answerPaid || order == null) {
			return false;
		}
		String orderNo = null;
		String notifyUrl = null;
		for (String pair : order.split("&")) {
			int i = pair.indexOf('=');
			if (i < 0) {
				continue;
			}
			String key = pair.substring(0, i);
			if (key.equals("order_no")) {
				orderNo = pair.substring(i + 1);
			} else if (key.equals("notify_url")) {
				notifyUrl = pair.substring(i + 1);
			}
		}
		if (orderNo == null || notifyUrl == null) {
			return false;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(notifyUrl + "?order_no=" + URLEncoder.encode(orderNo, "UTF-8")).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			int code = conn.getResponseCode();
			conn.getInputStream().close();
			conn.disconnect();
			// 商户没收到通知时不算支付成功
			return code == 200;
		} catch (Exception e) {
			return false;
		}
	}
}
