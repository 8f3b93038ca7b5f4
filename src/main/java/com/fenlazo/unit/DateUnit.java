/*
 * Formats dates with SimpleDateFormat in the China locale and parses loose input through parse(),
 * which accepts a 9 to 13 digit epoch number or text matching one of PATTERNS, tried in order. The
 * display helpers return the original text when parsing fails.
 */
package com.fenlazo.unit;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间处理
 */
public class DateUnit {
	// 刷新时间格式
	public static final String TIMEFORMAT = "MM-dd HH:mm";
	/**
	 * Order matters: parse(String) need not consume the whole text, so "yyyy-MM-dd" placed first
	 * would also accept a full timestamp and drop its time part.
	 */
	private static final String[] PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd" };

	public static String getCurrtentTime() {
		return getCurrtentTime("yyyy-MM-dd HH:mm:ss");
	}

	public static String getCurrtentTime(String pattern) {
		return getCurrtentTime(new Date(), pattern);
	}

	public static String getCurrtentTime(Date date, String pattern) {
		// A new formatter per call, since SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	public static Date getCurrtentTimes() {
		return new Date();
	}

	/**
	 * 时间(秒或毫秒的时间戳,或日期文字)转为日期 yyyy-MM-dd
	 */
	public static String FormatToDate(String time) {
		return FormatToDate(time, "yyyy-MM-dd");
	}

	/**
	 * 时间(秒或毫秒的时间戳,或日期文字)按pattern显示,无法识别时原样返回
	 */
	public static String FormatToDate(String time, String pattern) {
		Date date = parse(time);
		if (date == null) {
			// Text that cannot be parsed comes back unchanged; null comes back as an empty string.
			return time == null ? "" : time;
		}
		return getCurrtentTime(date, pattern);
	}

	/**
	 * 时间显示为 yyyy-MM-dd HH:mm
	 */
	public static String toString(String time) {
		return FormatToDate(time, "yyyy-MM-dd HH:mm");
	}

	/**
	 * 日期文字转为Date,无法识别时返回null
	 */
	public static Date toDate(String time) {
		return parse(time);
	}

	/**
	 * 选择日期,选中后以 yyyy-MM-dd 写入textView
	 */
	public static void setDateDialog(Context context, final TextView textView, Date date) {
		Calendar calendar = Calendar.getInstance();
		if (date != null) {
			calendar.setTime(date);
		}
		new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// monthOfYear starts at 0, hence the +1.
				textView.setText(String.format(Locale.CHINA, "%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth));
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	private static Date parse(String time) {
		if (StringUnit.isEmpty(time)) {
			return null;
		}
		time = time.trim();
		// Up to 10 digits counts as seconds: 1500000000 becomes 1500000000000 ms. Eleven to 13
		// digits are taken as milliseconds as they are.
		if (time.matches("^\\d{9,13}$")) {
			long t = Long.parseLong(time);
			// 10位为秒
			if (time.length() <= 10) {
				t = t * 1000;
			}
			return new Date(t);
		}
		for (String pattern : PATTERNS) {
			try {
				SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
				// Strict parsing makes out-of-range fields such as month 13 fail, so the next
				// pattern is tried.
				format.setLenient(false);
				return format.parse(time);
			} catch (Exception e) {
			}
		}
		return null;
	}
}
