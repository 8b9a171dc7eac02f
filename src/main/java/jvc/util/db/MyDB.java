/*
 * Wraps one pooled connection for one piece of database work. Constructing it, unless false is
 * passed, calls check(): this configures the pool from config/db.properties under AppPath when
 * needed and starts the daemon timeout thread once. check() then takes a connection and registers
 * it in poolMap with the time and the calling stack. prepareStatement replaces any earlier
 * statement and records its SQL in that entry. close() returns the connection to the pool and
 * abort() hands it over for aborting; both drop the entry, so callers must call one of them in
 * finally.
 */
package jvc.util.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import jvc.module.JObject;
import jvc.util.AppUtils;
import jvc.util.LogUtils;
import jvc.util.db.webkiosk.CheckTimeoutRunnable;
import jvc.util.db.webkiosk.CloseStatementRunnable;
import jvc.util.db.webkiosk.DBconn;
import jvc.util.db.webkiosk.WebkioskDBPool;

/**
 * 连接池中一个连接上的一次数据库操作
 */
public class MyDB {
	/**
	 * 每个持有连接的 MyDB 一条: db, id, time (取得连接的毫秒数), sql, stackTrace
	 */
	public static Map<String, JObject> poolMap = new ConcurrentHashMap<String, JObject>();

	/**
	 * Read and set only inside the synchronized init, so the timeout thread starts at most once
	 * per class load.
	 */
	private static boolean checkStarted = false;

	/**
	 * A counter shared across threads that makes each id unique, such as "default-1", then
	 * "default-2".
	 */
	private static AtomicLong count = new AtomicLong();

	private String databaseName = "default";

	private Connection conn = null;

	private PreparedStatement statement = null;

	/**
	 * Stays null while no connection is held; release() removes the poolMap entry under this id.
	 */
	private String id = null;

	public MyDB() {
		this(true);
	}

	public MyDB(boolean connect) {
		if (connect) {
			check();
		}
	}

	public static Map<String, JObject> getPoolMap() {
		return poolMap;
	}

	/**
	 * 连接池未配置时读取 config/db.properties, 并启动一次超时检测线程
	 */
	private static synchronized void init(String alias) {
		if (WebkioskDBPool.getConn(alias) == null) {
			try {
				WebkioskDBPool.configure(AppUtils.AppPath + "/config/db.properties");
			} catch (Exception e) {
				LogUtils.error(e.getMessage());
			}
		}
		if (!checkStarted) {
			checkStarted = true;
			Thread thread = new Thread(new CheckTimeoutRunnable());
			thread.setDaemon(true);
			thread.start();
		}
	}

	/**
	 * 没有连接时取一个
	 */
	public void check() {
		// Repeated calls keep the connection already held.
		if (conn != null) {
			return;
		}
		init(databaseName);
		DBconn pool = WebkioskDBPool.getConn(databaseName);
		conn = pool == null ? null : pool.getConnection();
		// When the pool is missing or gives no connection, conn stays null and no entry is
		// registered.
		if (conn == null) {
			LogUtils.error(databaseName + " no connection");
			return;
		}
		StringBuilder stackTrace = new StringBuilder();
		// The captured stack shows in the poolMap entry which caller took the connection.
		for (StackTraceElement e : new Throwable().getStackTrace()) {
			stackTrace.append(e).append("\r\n");
		}
		id = databaseName + "-" + count.incrementAndGet();
		JObject obj = new JObject();
		obj.put("db", this);
		obj.put("id", id);
		obj.put("time", System.currentTimeMillis());
		obj.put("sql", "");
		obj.put("stackTrace", stackTrace.toString());
		poolMap.put(id, obj);
	}

	public Connection getConn() {
		return conn;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public String getDatabaseProductName() {
		check();
		try {
			return conn.getMetaData().getDatabaseProductName();
		} catch (Exception e) {
			LogUtils.error(e.getMessage());
			return "";
		}
	}

	/**
	 * forwardOnly 为 false 时结果集可滚动; params 依次绑定
	 */
	public PreparedStatement prepareStatement(String sql, boolean forwardOnly, Object... params) throws SQLException {
		check();
		// Each MyDB keeps at most one open statement, so the previous one is closed here.
		closeStatement();
		JObject obj = id == null ? null : poolMap.get(id);
		if (obj != null) {
			obj.put("sql", sql);
		}
		statement = forwardOnly ? conn.prepareStatement(sql)
				: conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		// Parameters bind from position 1 in array order, and a null array binds nothing.
		for (int i = 0; params != null && i < params.length; i++) {
			statement.setObject(i + 1, params[i]);
		}
		return statement;
	}

	public PreparedStatement getPreparedStatement() {
		return statement;
	}

	public ResultSet executeQuery() throws SQLException {
		return statement.executeQuery();
	}

	public boolean exists(String sql, Object[] params) {
		// The result set is closed here, but the statement stays open until the next prepare or
		// close.
		try (ResultSet rs = prepareStatement(sql, true, params).executeQuery()) {
			return rs.next();
		} catch (Exception e) {
			LogUtils.error(sql + " " + e.getMessage());
			return false;
		}
	}

	public int execute(String sql, Object[] params) throws SQLException {
		return prepareStatement(sql, true, params).executeUpdate();
	}

	/**
	 * 秒
	 */
	public int getTimeout() {
		return new WebkioskDBPool().getTimeout(databaseName);
	}

	/**
	 * 超时中止: 另起线程关闭语句, 连接交给连接池中止
	 */
	public void abort() {
		if (statement != null) {
			// The statement is closed on its own thread, so abort() does not wait for the close to
			// finish.
			new Thread(new CloseStatementRunnable(statement)).start();
			statement = null;
		}
		DBconn pool = WebkioskDBPool.getConn(databaseName);
		if (pool != null) {
			pool.abortConnection(conn);
		}
		release();
	}

	public void close() {
		closeStatement();
		DBconn pool = WebkioskDBPool.getConn(databaseName);
		if (pool != null) {
			pool.freeConnection(conn);
		}
		release();
	}

	private void closeStatement() {
		if (statement != null) {
			try {
				statement.close();
			} catch (SQLException e) {
				LogUtils.error(e.getMessage());
			}
			statement = null;
		}
	}

	private void release() {
		conn = null;
		if (id != null) {
			poolMap.remove(id);
			id = null;
		}
	}
}
