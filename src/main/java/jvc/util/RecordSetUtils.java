/*
 * Reads one 1-based ResultSet column as text or as a flag, with SQL NULL giving "" or false.
 */
package jvc.util;

import java.sql.ResultSet;
import java.sql.SQLException;

public class RecordSetUtils {
	/**
	 * SQL NULL 时为 ""
	 */
	public static String getString(String databaseName, ResultSet rs, int column) throws SQLException {
		String s = rs.getString(column);
		return s == null ? "" : s;
	}

	/**
	 * "1", "y", "t", "true" (不分大小写) 为 true
	 */
	public static boolean getBoolean(ResultSet rs, int column) throws SQLException {
		String s = rs.getString(column);
		// Case and surrounding spaces are ignored, so " Y " is true while "yes" is false.
		return s != null && ArrayUtils.isIn(s.trim().toLowerCase(), "1,y,t,true");
	}
}
