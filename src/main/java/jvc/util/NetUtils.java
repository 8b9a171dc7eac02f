/*
 * HTTP helpers that log failures and return "" or false instead of throwing.
 */
package jvc.util;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class NetUtils {
	/**
	 * 取网页内容, 编码取自响应头, 否则为 UTF-8; 读取失败时为 ""
	 */
	public static String getHtmlSource2(String url, int timeout) {
		try {
			URLConnection con = new URL(url).openConnection();
			// timeout is in milliseconds and limits both the connect and each read.
			con.setConnectTimeout(timeout);
			con.setReadTimeout(timeout);
			String charset = "UTF-8";
			String type = con.getContentType();
			if (type != null && type.toLowerCase().indexOf("charset=") >= 0) {
				// For "text/html; charset=GBK", skipping the 8 characters of "charset=" leaves
				// "GBK".
				charset = type.substring(type.toLowerCase().indexOf("charset=") + 8).trim();
			}
			try (InputStream in = con.getInputStream()) {
				return new String(in.readAllBytes(), charset);
			}
		} catch (Exception e) {
			LogUtils.error("getHtmlSource2 " + url + " " + e);
			return "";
		}
	}

	/**
	 * 下载文件保存为 path/fileName
	 */
	public static boolean getHttpFile(String url, String path, String fileName) {
		try (InputStream in = new URL(url).openStream()) {
			// The target directory must already exist, and an existing file with that name is
			// replaced.
			Files.copy(in, Paths.get(path, fileName), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (Exception e) {
			LogUtils.error("getHttpFile " + url + " " + e);
			return false;
		}
	}
}
