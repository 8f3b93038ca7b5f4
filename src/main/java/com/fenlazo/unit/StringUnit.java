/*
 * Static text helpers: parsing with 0 or false fallbacks, regex checks, address trimming, HTML to
 * plain text, device identifiers, image cache names and thumbnail URLs. isEmpty, which treats null
 * or whitespace-only text as blank, is the shared first check for most of them, so a blank input
 * gives a neutral result instead of an exception. tempIndex is the only state, guarded by
 * getTempFileName's synchronization.
 */
package com.fenlazo.unit;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 字符串处理
 */
public class StringUnit {
	private static int tempIndex = 0;

	/**
	 * 版本号和版本名 [0]:versionCode [1]:versionName
	 */
	public static String[] getVersionCN(Context context) {
		String[] cn = { "", "" };
		try {
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// On any failure both entries stay "".
			cn[0] = String.valueOf(pinfo.versionCode);
			cn[1] = pinfo.versionName;
		} catch (Exception e) {
		}
		return cn;
	}

	/**
	 * 手机识别码,取不到时用ANDROID_ID
	 */
	public static String getIMEI(Context context) {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// getDeviceId can throw without the phone permission; the catch leaves imei null so
			// ANDROID_ID is tried.
			imei = tm.getDeviceId();
		} catch (Exception e) {
		}
		if (isEmpty(imei)) {
			try {
				imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			} catch (Exception e) {
			}
		}
		// Never returns null.
		return imei == null ? "" : imei;
	}

	/**
	 * 本机号码
	 */
	public static String getPhone(Context context) {
		String phone = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			phone = tm.getLine1Number();
		} catch (Exception e) {
		}
		if (phone == null) {
			return "";
		}
		// 去掉国家码
		if (phone.startsWith("+86")) {
			// "+8613812345678" becomes "13812345678".
			phone = phone.substring(3);
		}
		return phone;
	}

	/**
	 * Unlike isEmpty, whitespace-only text such as "  " counts as not empty here.
	 */
	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static int toInt(String s) {
		if (isEmpty(s)) {
			return 0;
		}
		try {
			// Integer parse first, then a double parse truncated: "12.9" gives 12, "abc" gives 0,
			// and "3000000000" fails as int and clamps to Integer.MAX_VALUE through the double
			// cast.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
		}
		try {
			return (int) Double.parseDouble(s.trim());
		} catch (Exception e) {
		}
		return 0;
	}

	public static double toDouble(String s) {
		if (isEmpty(s)) {
			return 0;
		}
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
		}
		return 0;
	}

	public static boolean toBool(String s) {
		if (isEmpty(s)) {
			return false;
		}
		s = s.trim();
		// Only "1" or "true" in any case is true; "yes" is false.
		return s.equals("1") || s.equalsIgnoreCase("true");
	}

	/**
	 * 去掉html标签等,只留文字(可直接放进json字符串)
	 */
	public static String ConvertToText(String s) {
		if (s == null) {
			return "";
		}
		// Script and style blocks are dropped with their contents first, since the general tag
		// strip below would leave their inner text.
		s = s.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", " ");
		s = s.replaceAll("<[^>]*>", " ");
		// &amp; is decoded after &lt; and &gt;, so "&amp;lt;" ends as "&lt;" and is not turned
		// into "<".
		s = s.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&").replace("&quot;", "'");
		// Double quotes and backslashes are replaced so the text can sit inside a JSON string.
		s = s.replace("\"", "'").replace("\\", "/");
		// Runs of whitespace or control characters collapse to a single space.
		s = s.replaceAll("[\\s\\p{Cntrl}]+", " ");
		return s.trim();
	}

	/**
	 * 显示用的地址
	 */
	public static String getAddress(String address) {
		if (address == null) {
			return "";
		}
		address = address.trim();
		// "中国四川省成都市" becomes "四川省成都市".
		if (address.startsWith("中国")) {
			address = address.substring(2);
		}
		return address;
	}

	/**
	 * 去掉省/市等后缀,如"四川省"->"四川","成都市"->"成都"
	 */
	public static String getAddressOnly(String name) {
		if (name == null) {
			return "";
		}
		name = name.trim();
		// Suffixes are tried in this order and only the first match is removed, so "内蒙古自治区"
		// becomes "内蒙古". The length test keeps a name that is just the suffix, such as "市",
		// unchanged.
		String[] ends = { "特别行政区", "自治区", "省", "市" };
		for (String end : ends) {
			if (name.length() > end.length() && name.endsWith(end)) {
				return name.substring(0, name.length() - end.length());
			}
		}
		return name;
	}

	/**
	 * 图片网址对应的本地缓存文件名
	 */
	public static String changeImgName(String url) {
		if (isEmpty(url)) {
			return "empty";
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// MD5 of the URL as 32 hex digits plus ".img", so the same URL always maps to the same
			// cache file.
			byte[] b = md.digest(url.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte x : b) {
				sb.append(String.format("%02x", x & 0xff));
			}
			return sb.toString() + ".img";
		} catch (Exception e) {
			// Used only if MD5 or UTF-8 is unavailable: every character other than a letter,
			// digit, dot, underscore or hyphen becomes '_'.
			return url.replaceAll("[^A-Za-z0-9._-]", "_");
		}
	}

	/**
	 * 缩略图地址: /files/a1.jpg -> /files/a1_s.jpg
	 */
	public static String getSmallImgUrl(String url) {
		if (isEmpty(url)) {
			return url;
		}
		int dot = url.lastIndexOf('.');
		// The dot has to come after the last slash: "/files/a1" and "/v1.2/a" come back unchanged.
		if (dot <= url.lastIndexOf('/')) {
			return url;
		}
		return url.substring(0, dot) + "_s" + url.substring(dot);
	}

	public static String imageThumbnaiGet(String url) {
		return getSmallImgUrl(url);
	}

	/**
	 * 临时图片文件名
	 */
	public static synchronized String getTempFileName() {
		tempIndex++;
		// The counter keeps names distinct when two calls fall in the same millisecond.
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date()) + "_" + tempIndex + ".jpg";
	}

	public static String[] getSplit(String s, String split) {
		if (isEmpty(s)) {
			return null;
		}
		// Pattern.quote makes the separator literal, so "a|b" split on "|" gives ["a","b"] and not
		// single characters.
		return s.split(Pattern.quote(split));
	}

	/**
	 * 总页数
	 */
	public static int getSize(int count, int pageSize) {
		if (count <= 0 || pageSize <= 0) {
			return 0;
		}
		// Ceiling division: 21 items with page size 10 gives 3 pages.
		return (count + pageSize - 1) / pageSize;
	}

	public static boolean isEmail(String s) {
		return !isEmpty(s) && s.trim().matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	public static boolean isMobileNO(String s) {
		return !isEmpty(s) && s.trim().matches("^1\\d{10}$");
	}

	public static boolean isIdCard(String s) {
		// Either 15 digits, or 17 digits followed by a digit or X.
		return !isEmpty(s) && s.trim().matches("^(\\d{15}|\\d{17}[\\dXx])$");
	}

	public static boolean isNumeric(String s) {
		// This test does not trim, so " 12" is false here.
		return !isEmpty(s) && s.matches("^\\d+$");
	}

	// 价格、金额: 不带符号的小数, 如 "150" "12.5" (Double.parseDouble 还认 "NaN" "1e3" "-5" "12d")
	public static boolean isFloatNum(String s) {
		return !isEmpty(s) && s.trim().matches("^\\d+(\\.\\d+)?$");
	}
}
