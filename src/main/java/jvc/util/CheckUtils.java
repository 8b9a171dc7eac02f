/*
 * Checks that text is exactly a date, or a date with time, in fixed patterns.
 */
package jvc.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;

public class CheckUtils {
	public static boolean isTimestamp(String s) {
		return isFormat(s, "yyyy-MM-dd HH:mm:ss");
	}

	public static boolean isDate(String s) {
		return isFormat(s, "yyyy-MM-dd");
	}

	/**
	 * 整个字符串都符合日期格式时为 true
	 */
	private static boolean isFormat(String s, String pattern) {
		if (s == null) {
			return false;
		}
		SimpleDateFormat df = new SimpleDateFormat(pattern);
		// Strict parsing rejects a month 13 or a day 32 instead of rolling it over.
		df.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		// The end-index check rejects trailing text, such as a time after a date.
		return df.parse(s, pos) != null && pos.getIndex() == s.length();
	}
}
