/*
 * Formats and parses dates through a few fixed patterns, and every conversion ends in the two
 * getDate overloads. Each call builds a new SimpleDateFormat, since that class is not thread-safe,
 * and uses the default locale and time zone. Parsing returns null instead of throwing, both for
 * text that StringUtil.isEmpty accepts and for text that fails to parse.
 */
package com.garlerel.mobile.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import android.text.format.DateUtils;

/**
 * 日期工具
 */
public class DateUtil {
	private static final String DAY = "yyyy-MM-dd";
	private static final String MINUTES = "yyyy-MM-dd HH:mm";
	private static final String SIMPLE_MINUTES = "yyyy/MM/dd HH:mm";
	private static final String SECONDS = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 日期转为"yyyy-MM-dd HH:mm"，null转为null
	 */
	public static String convertDateToString(Date date) {
		return date == null ? null : getDate(date, MINUTES);
	}

	/**
	 * 按"yyyy-MM-dd"解析文字开头的日期，失败时返回null
	 */
	public static Date convertStringToDate(String str) {
		return getDate(str, DAY);
	}

	/**
	 * 今天到目标日期相差的天数，未来为正
	 */
	public static long diffDate(Date date) {
		// A null date counts as zero days away.
		if (date == null) {
			return 0;
		}
		// Both ends are moved to midnight first, so the time of day does not change the count.
		Calendar today = startOfDay(new Date());
		Calendar target = startOfDay(date);
		long diff = target.getTimeInMillis() - today.getTimeInMillis();
		// Rounding instead of truncating absorbs days of 23 or 25 hours at daylight-saving
		// changes: a 71-hour gap gives 2.96 days, which rounds to 3.
		return Math.round(diff / (double) DateUtils.DAY_IN_MILLIS);
	}

	public static String getDate(Date date) {
		return getDate(date, DAY);
	}

	public static String getDate(Date date, String pattern) {
		// A new formatter is built for each call, so no formatter is shared between threads.
		return new SimpleDateFormat(pattern).format(date);
	}

	public static Date getDate(String str, String pattern) {
		if (StringUtil.isEmpty(str)) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern).parse(str);
		} catch (ParseException e) {
			return null;
		}
	}

	public static String getCurrentDateTimeStr() {
		return getDate(new Date(), SECONDS);
	}

	/**
	 * 今年第month月（从0开始）第一天的00:00
	 */
	public static String getTargetMothFirstDay(int month, String pattern) {
		Calendar calendar = Calendar.getInstance();
		// Day is set to 1 before the month, so a current day such as 31 cannot spill into the
		// following month when the target month is shorter.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		return getDate(calendar.getTime(), pattern);
	}

	/**
	 * 今年第month月（从0开始）最后一天的23:59
	 */
	public static String getTargetMothLastDay(int month, String pattern) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.MONTH, month);
		// getActualMaximum is read after day and month are set, so it gives the target month's
		// last day, such as 29 for a leap-year February.
		calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		return getDate(calendar.getTime(), pattern);
	}

	public static Date convertStringToDateFirstMinutes(String day) {
		// Appends midnight to a yyyy-MM-dd day and parses the result. A null day becomes the text
		// "null 00:00", which fails to parse, so the method returns null.
		return getDate(day + " 00:00", MINUTES);
	}

	public static Date convertStringToDateLastMinutes(String day) {
		return getDate(day + " 23:59", MINUTES);
	}

	/**
	 * "yyyy-MM-dd HH:mm"转为"yyyy/MM/dd HH:mm"
	 */
	public static String convertMinDateToSimpleMinDate(String src) {
		return convertMinDateToMonthPattern(src, MINUTES, SIMPLE_MINUTES);
	}

	/**
	 * 按fromPattern解析后按toPattern输出；null返回""（未卸货的运单不显示"null"），空的或解析不了的原样返回
	 */
	public static String convertMinDateToMonthPattern(String src, String fromPattern, String toPattern) {
		Date date = getDate(src, fromPattern);
		// Example: null gives "", "abc" fails to parse and comes back as "abc", and text that
		// parses is reformatted into toPattern.
		return date == null ? (src == null ? "" : src) : getDate(date, toPattern);
	}

	public static String getTimeNowSimpleMinDate() {
		return getDate(new Date(), SIMPLE_MINUTES);
	}

	public static Date getDateByMinutesTimeStr(String str) {
		return getDate(str, MINUTES);
	}

	public static String getMinutesDate(Date date) {
		return getDate(date, MINUTES);
	}

	/**
	 * Clears hour, minute, second and millisecond, leaving midnight of that date in the default
	 * time zone.
	 */
	private static Calendar startOfDay(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}
}
