package jvc.util.db.webkiosk;

import java.sql.Connection;
import java.sql.SQLException;

import jvc.util.LogUtils;

/**
 * Aborts and closes one connection on whatever thread runs this; a failed close is only printed.
 */
public class CloseConRunnable implements Runnable {
	Connection conn;

	public CloseConRunnable(Connection connection) {
		conn = connection;
	}

	public void run() {
		try {
			conn.abort(new AbortExecutor());
			conn.close();
			LogUtils.log("close Connection");
		} catch (SQLException e) {
			e.printStackTrace();
		}
		conn = null;
	}

}
