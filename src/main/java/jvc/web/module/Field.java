/*
 * A typed query parameter: its value text plus a java.sql.Types code, bound by setWhere.
 */
package jvc.web.module;

import java.sql.SQLException;

import jvc.util.db.MyDB;

public class Field {
	private int sqlType;

	private String name;

	private String value;

	public Field(int sqlType, String name, String value) {
		this.sqlType = sqlType;
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	/**
	 * 按 sqlType 把 value 绑定到 mydb 当前语句的第 index 个参数
	 */
	public void setWhere(MyDB mydb, int index) throws SQLException {
		// mydb.prepareStatement must have run first, and index counts from 1.
		mydb.getPreparedStatement().setObject(index, value, sqlType);
	}
}
