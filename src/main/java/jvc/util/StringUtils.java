/*
 * Lenient conversions that return 0 or null instead of throwing when the text does not fit.
 */
package jvc.util;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtils {
	/**
	 * 空或非数字时为 0, "12.0" 为 12
	 */
	public static int toInt(String s) {
		// The cast truncates toward zero, so "12.9" gives 12 and "-1.5" gives -1.
		return (int) toDouble(s);
	}

	public static int toInt(Object o) {
		// null becomes the text "null", which gives 0.
		return toInt(String.valueOf(o));
	}

	public static double toDouble(String s) {
		try {
			// A null string fails on trim and is caught like bad text.
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" 或 Date 转为 Timestamp, 不能转换时为 null
	 */
	public static Timestamp toTimestamp(Object o) {
		if (o instanceof Date) {
			return new Timestamp(((Date) o).getTime());
		}
		try {
			// Timestamp.valueOf needs the time part, so text with only a date gives null.
			return Timestamp.valueOf(String.valueOf(o).trim());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * "yyyy-MM-dd" 或 Date 转为 Date, 不能转换时为 null
	 */
	public static Date toDate(Object o) {
		if (o instanceof Date) {
			return (Date) o;
		}
		try {
			// The default format is lenient and stops at the end of the date, so text followed by
			// a time still parses to that day.
			return new SimpleDateFormat("yyyy-MM-dd").parse(String.valueOf(o).trim());
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * 左边补 pad 到 len 位: formatLen("3", 2, "0") 为 "03"
	 */
	public static String formatLen(String s, int len, String pad) {
		String str = s == null ? "" : s;
		while (str.length() < len) {
			str = pad + str;
		}
		// Text already at len or longer comes back unchanged, so formatLen("123", 2, "0") is
		// "123".
		return str;
	}
}
