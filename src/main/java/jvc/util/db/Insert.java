/*
 * Collects column names and values in two parallel lists in call order. It then builds one
 * parameterised insert with a ? per column and binds the values in that same order.
 */
package jvc.util.db;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import jvc.util.LogUtils;

/**
 * insert into T (a,b) values (?,?)
 */
public class Insert {
	private String table;

	private List<String> names = new ArrayList<String>();

	private List<Object> values = new ArrayList<Object>();

	public Insert(String table) {
		this.table = table;
	}

	public void setValue(String name, String value) {
		names.add(name);
		values.add(value);
	}

	public void setValue(String name, int value) {
		names.add(name);
		values.add(value);
	}

	public void setValue(String name, Date value) {
		names.add(name);
		// Dates are bound as Timestamp so the time of day is kept; a null date stays SQL NULL.
		values.add(value == null ? null : new Timestamp(value.getTime()));
	}

	public void setString(String name, String value) {
		setValue(name, value);
	}

	public boolean execute() {
		// Uses its own connection and closes it in finally; execute(MyDB) leaves the caller's
		// connection open.
		MyDB mydb = new MyDB();
		try {
			return execute(mydb);
		} finally {
			mydb.close();
		}
	}

	public boolean execute(MyDB mydb) {
		// After setValue("a", "x") and setValue("b", 2) on table T, this builds "insert into T
		// (a,b) values (?,?)" with x and 2 bound.
		String sql = "insert into " + table + " (" + String.join(",", names) + ") values ("
				+ String.join(",", Collections.nCopies(names.size(), "?")) + ")";
		try {
			mydb.execute(sql, values.toArray());
			return true;
		} catch (SQLException e) {
			LogUtils.error(sql + " " + e.getMessage());
			return false;
		}
	}
}
