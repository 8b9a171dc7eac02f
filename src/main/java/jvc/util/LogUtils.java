/*
 * Every level goes through output(), which prints one line to standard output: the bracketed time
 * with milliseconds, the level name, then the message.
 */
package jvc.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtils {
	public static void info(String msg) {
		output("INFO", msg);
	}

	public static void error(String msg) {
		output("ERROR", msg);
	}

	public static void log(String msg) {
		output("LOG", msg);
	}

	private static void output(String level, String msg) {
		System.out.println("[" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S").format(new Date()) + "] " + level + " " + msg);
	}
}
