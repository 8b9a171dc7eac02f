package jvc.util;

public class AppUtils {
	/**
	 * 应用目录, 默认为当前工作目录
	 */
	public static String AppPath = System.getProperty("user.dir");

	/**
	 * Web 根目录, 调用者未设置时与 AppPath 相同
	 */
	public static String WebPath = AppPath;

	public static int getPropertyInt(String name, int defaultValue) {
		return Integer.getInteger(name, defaultValue);
	}
}
