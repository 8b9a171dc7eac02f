/*
 * Runs a parameterised query and copies every row into a JList that maps lowercase column names to
 * string values. The overload that takes a MyDB leaves that connection open for the caller. The
 * other methods open their own MyDB and close it in finally. A failure is logged, and the rows
 * read before it are returned.
 */
package jvc.util;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

import jvc.module.JList;
import jvc.module.JObject;
import jvc.util.db.MyDB;

public class DBUtils {
	/**
	 * 查询结果, 列名小写, 值为字符串
	 */
	public static JList getJList(String sql, String[] params, MyDB mydb) {
		JList list = new JList();
		try {
			mydb.prepareStatement(sql, true, (Object[]) params);
			ResultSet rs = mydb.executeQuery();
			ResultSetMetaData md = rs.getMetaData();
			while (rs.next()) {
				JObject obj = new JObject();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					// A column labelled NAME is stored under the key name.
					obj.put(md.getColumnLabel(i).toLowerCase(), RecordSetUtils.getString(mydb.getDatabaseName(), rs, i));
				}
				list.addJObject(obj);
			}
			rs.close();
		} catch (Exception e) {
			LogUtils.error(sql + " " + e.getMessage());
		}
		return list;
	}

	public static JList getJList(String sql, String[] params) {
		MyDB mydb = new MyDB();
		try {
			return getJList(sql, params, mydb);
		} finally {
			mydb.close();
		}
	}

	public static boolean exists(String sql, String[] params) {
		MyDB mydb = new MyDB();
		try {
			return mydb.exists(sql, params);
		} finally {
			mydb.close();
		}
	}

	/**
	 * 第一行第一列, 没有记录时为 ""
	 */
	public static String getString(String sql, String[] params) {
		JList list = getJList(sql, params);
		// An empty result gives "" without calling getField.
		return list.next() ? list.getField(1) : "";
	}
}
