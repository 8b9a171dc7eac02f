/*
 * Does date arithmetic on "yyyy-MM-dd" text, parsing each input through StringUtils.toDate into a
 * Calendar.
 */
package jvc.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
	/**
	 * "yyyy-MM-dd", null 时为 ""
	 */
	public static String toString(Date date) {
		return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	public static String addMonth(String date, int months) {
		Calendar cal = toCalendar(date);
		// Calendar clamps the day, so the 31st plus one month lands on the last day of a 30-day
		// month.
		cal.add(Calendar.MONTH, months);
		return toString(cal.getTime());
	}

	public static int year(String date) {
		return toCalendar(date).get(Calendar.YEAR);
	}

	public static int month(String date) {
		// Calendar months count from 0, so adding 1 gives 1 to 12.
		return toCalendar(date).get(Calendar.MONTH) + 1;
	}

	private static Calendar toCalendar(String date) {
		Calendar cal = Calendar.getInstance();
		// Text that does not parse makes toDate return null, and setTime then throws.
		cal.setTime(StringUtils.toDate(date));
		return cal;
	}
}
