/*
 * Closes a JDBC Statement on whichever thread runs it, logging success or printing the
 * SQLException, then drops its reference.
 */
package jvc.util.db.webkiosk;

import java.sql.SQLException;
import java.sql.Statement;

import jvc.util.LogUtils;

public class CloseStatementRunnable implements Runnable {
	Statement statement;

	public CloseStatementRunnable(Statement statement) {
		this.statement = statement;
	}

	public void run() {
		System.out.println("close Statement --------------------");
		try {
			statement.close();
			LogUtils.log("close Statement");
		} catch (SQLException e) {
			e.printStackTrace();
		}
		statement = null;
	}

}
