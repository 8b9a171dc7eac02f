/*
 * Keeps a bounded pool of JDBC connections for one database, loading the driver once and opening
 * connections through DriverManager on demand. getConnection hands out a free or new connection
 * and records it in three parallel used lists (connection, caller stack, checkout time) that share
 * one index. freeConnection and abortConnection remove that index from all three, then keep the
 * connection as free or close it. Each getConnection first aborts connections held longer than the
 * timeout, and most list changes happen under the private lock object.
 */
package jvc.util.db.webkiosk;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 单个连接池
 * 
 */
public class DBconn {
	/**
	 * Parallel to usedStackElements and usedTimeout: entry i of each list describes the same
	 * borrowed connection.
	 */
	private List usedConnections = new ArrayList();

	private List freeConnections = new ArrayList();

	private List usedStackElements = new ArrayList();

	private List usedTimeout = new ArrayList();

	private int maxConnection = 1;// 连接池最大连接数

	private int optConnection = 1;// 连接池最小连接数

	private int initConnection = 1;// 连接池初始化连接数

	private int timeout = 2;// 单位 S

	private boolean bValid = false;

	private String dbDriver = null;

	private String connStr = null;

	private String user = null;

	private String password = null;

	/**
	 * Monitor guarding the connection lists; held by the constructor, getConnection, the release
	 * paths and closeAll.
	 */
	private Object lock = new Object();

	private int connCreateError;// 总共创建失败次数

	private int connFullError;// 总共满池错误次数

	private String name = "";

	/**
	 * Number of callers currently inside getConnection's locked section, changed only through
	 * setCount.
	 */
	public Integer RequestCount = 0;

	/**
	 * Returns the live internal list, not a copy, so callers see and can change pool state.
	 */
	public List<StringBuffer[]> getStackList() {
		return usedStackElements;
	}

	public List<Long> getTimeoutList() {
		return usedTimeout;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int value) {
		if (value > 0) {
			timeout = value;
		}
	}

	public int getMaxConnection() {
		return maxConnection;
	}

	public void setMaxConnection(int maxConn) {
		if (maxConn > 0) {
			maxConnection = maxConn;
		}
	}

	public int getOptConnection() {
		return optConnection;
	}

	/**
	 * Accepts only values up to the current maximum, so the maximum must be set first.
	 */
	public void setOptConnection(int optConn) {
		if (optConn > 0 && optConn <= maxConnection) {
			optConnection = optConn;
		}
	}

	public int getInitConnection() {
		return initConnection;
	}

	/**
	 * 支持线程安全还是有可能多次请求.
	 */
	public synchronized int getUsedConnection() {
		return usedConnections.size();
	}

	public synchronized int getFreeConnection() {
		return freeConnections.size();
	}

	public boolean isValid() {
		return bValid;
	}

	/**
	 * 构造函数，提供数据库连接参数
	 * 
	 * @param dbName
	 *            String 数据库连接名称
	 * @param dbDriver
	 *            String 数据库驱动程序名
	 * @param connStr
	 *            String 数据库连接字符串 必须非空
	 */
	public DBconn(String dbName, String dbDriver, String connStr) {
		this(dbName, dbDriver, connStr, null, null, 0, 0);
	}

	/**
	 * 构造函数，提供数据库连接参数
	 * 
	 * @param dbName
	 *            String 数据库连接名称
	 * @param dbDriver
	 *            String 数据库驱动程序名
	 * @param connStr
	 *            String 数据库连接字符串 必须非空
	 * @param argUser
	 *            String 数据库连接用户名
	 * @param argPassword
	 *            String 数据库连接密码
	 */
	public DBconn(String dbName, String dbDriver, String connStr,
			String argUser, String argPassword) {
		this(dbName, dbDriver, connStr, argUser, argPassword, 0, 0);
	}

	public DBconn(String dbName, String dbDriver, String connStr,
			String argUser, String argPassword, int initConn) {
		this(dbName, dbDriver, connStr, argUser, argPassword, initConn, 0);
	}

	/**
	 * 构造函数
	 * 
	 * @param dbName
	 *            String 数据库连接名称
	 * @param dbDriver
	 *            String 数据库驱动程序名
	 * @param connStr
	 *            String 数据库连接字符串 必须非空
	 * @param argUser
	 *            String 数据库连接用户名
	 * @param argPassword
	 *            String 数据库连接密码
	 * @param initConn
	 *            int 连接池的初始化连接数
	 * @param maxConn
	 *            int 连接池的最大连接数
	 */
	public DBconn(String dbName, String dbDriver, String connStr,
			String argUser, String argPassword, int initConn, int maxConn) {
		// Field initializers have already run, so lock exists and bValid is still false here.
		synchronized (lock) {
			if (bValid) {
				return;
			}

			// 数据库连接名称赋值
			if (dbName != null && dbName.trim().length() != 0) {
				name = dbName;
			}

			// 数据库用户赋值
			if (argUser != null && argUser.trim().length() != 0) {
				user = argUser;
			}

			// 数据库用户密码赋值
			if (argPassword != null && argPassword.trim().length() != 0) {
				password = argPassword;
			}

			// 连接池的最大连接数
			if (maxConn > 0) {
				maxConnection = maxConn;
			}

			// 连接池的初始化连接数
			if (initConn > 0 && initConn <= maxConnection) {
				initConnection = initConn;
			}

			initConnections(dbDriver, connStr);
		}
	}

	/**
	 * Adds add to the request counter and clamps it at zero; setCount(0) just reads it.
	 */
	public synchronized int setCount(int add) {
		synchronized (RequestCount) {
			RequestCount += add;
			if (RequestCount < 0) {
				RequestCount = 0;
			}
			return RequestCount;
		}
	}

	/**
	 * 分配数据库连接
	 * 
	 * @return Connection
	 */
	public Connection getConnection() {
		// Fast rejection before taking the lock: with maxConnection 5, 3 used and 2 requests in
		// progress, 3+2 >= 5 returns null.
		if (usedConnections.size() + setCount(0) >= maxConnection) {
			connFullError++;
			String str = name + "->db pool  request is full!";
			outputInfo(str);
			return null;
		}
		Connection conn = null;
		synchronized (lock) {
			setCount(1);
			// After closeAll cleared bValid, the driver is loaded again from the stored dbDriver
			// and connStr.
			if (!bValid && !initConnections(dbDriver, connStr)) {
				setCount(-1);
				return null;
			}

			// Runs before the size check so connections released by a timeout count as available.
			checkUsedTimeout();

			if (usedConnections.size() >= maxConnection) {
				connFullError++;
				String str = name + "->db pool is full!";
				outputInfo(str);
				setCount(-1);
				return null;
			}

			// Takes free connections in order, discarding closed ones and any that throw while
			// being reset to auto-commit, so a borrower never inherits an earlier borrower's
			// transaction mode.
			while (freeConnections.size() > 0) {
				conn = (Connection) freeConnections.remove(0);
				try {
					if (conn.isClosed()) {
						conn = null;
						continue;
					}
					if (!conn.getAutoCommit()) {
						conn.setAutoCommit(true);
					}
				} catch (SQLException e) {
					try {
						conn.close();
					} catch (Exception e1) {
					}

					conn = null;
					String str = name
							+ "->There is an illegal db connection in free connections.\r\n"
							+ e.getMessage();

					outputInfo(str);
					continue;
				}
				break;
			}
			if (conn == null) {
				conn = newConnection();
			}
			if (conn != null) { // 正常创建连接
				// 记录调用者的调用栈（最多10层）
				StringBuffer[] caller = null;
				Throwable ex = new Throwable();
				// Frame 0 is getConnection itself; at most 10 frames are kept, each formatted as
				// file,class.method:line.
				StackTraceElement[] stackElements = ex.getStackTrace();
				if (stackElements != null) {
					caller = new StringBuffer[(stackElements.length < 10 ? stackElements.length
							: 10)];
					for (int i = 0; i < caller.length; i++) {
						caller[i] = new StringBuffer();
						caller[i].append(stackElements[i].getFileName());
						caller[i].append(',');
						caller[i].append(stackElements[i].getClassName());
						caller[i].append('.');
						caller[i].append(stackElements[i].getMethodName());
						caller[i].append(':');
						caller[i].append(stackElements[i].getLineNumber());
					}
				}
				// The three adds keep the parallel lists index-aligned.
				usedStackElements.add(caller);
				usedConnections.add(conn);
				usedTimeout.add(new Long(System.currentTimeMillis()));
			}
			// The counter is decremented on every exit after setCount(1), including the null
			// returns above.
			setCount(-1);
			return conn;
		}
	}

	/**
	 * 释放一个数据库连接
	 * 
	 * @param conn
	 */
	public void abortConnection(Connection conn) {
		// Ignores null, removes the connection's entries from the three used lists, then starts a
		// new thread running a CloseConRunnable for it, so the caller does not wait on that work.
		synchronized (lock) {
			if (conn == null) {
				return;
			}
			int i = usedConnections.indexOf(conn);
			if (i >= 0) {
				usedStackElements.remove(i);
				usedConnections.remove(i);
				usedTimeout.remove(i);
			}
		}
		try {
			Thread abortThread = new Thread(new CloseConRunnable(conn));
			abortThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void freeConnection(Connection conn) {
		synchronized (lock) {
			if (conn == null) {
				return;
			}
			// A connection not found in the used list still goes through the keep-or-close step
			// below.
			int i = usedConnections.indexOf(conn);
			if (i >= 0) {
				usedStackElements.remove(i);
				usedConnections.remove(i);
				usedTimeout.remove(i);
			}
		}
		try {
			if (conn.isClosed()) {
				return;
			}
			SQLWarning warning = conn.getWarnings();
			for (; warning != null; warning = warning.getNextWarning()) {
				outputInfo(name + " warning->"
						+ "sqlstate:" + warning.getSQLState() + " message:"
						+ warning.getMessage());
			}
			conn.clearWarnings();
			synchronized (lock) {
				// The used count is taken after this connection's removal; it is kept when other
				// borrowers exceed optConnection or the free list is below it, otherwise closed.
				// Example: optConnection 2, no other borrowers and 2 free means it is closed.
				if (usedConnections.size() > optConnection
						|| freeConnections.size() < optConnection) {
					// Prevents the same connection from entering the free list twice.
					if (freeConnections.indexOf(conn) < 0) {
						conn.setReadOnly(false);
						freeConnections.add(conn);
						return;
					}
				}
			}
			conn.close();
			conn = null;
		} catch (SQLException e) {
			try {
				conn.close();
				conn = null;
			} catch (Exception e1) {
			}
		}
	}

	/**
	 * 关闭所有正在使用的连接
	 */
	public void freeAllConnections() {
		Connection conn = null;
		synchronized (lock) {
			// Each freeConnection call removes index 0, so the loop ends; re-entering lock inside
			// freeConnection works because Java monitors are reentrant.
			while (usedConnections.size() > 0) {
				conn = (Connection) usedConnections.get(0);
				freeConnection(conn);
			}
		}
	}

	/**
	 * 关闭所有空闲和正在使用的连接
	 */
	public void closeAll() {
		synchronized (lock) {
			// Released connections may land in the free list first, and then every free one is
			// closed; clearing bValid makes the next getConnection load the driver again.
			freeAllConnections();
			closeConnections(freeConnections);
			bValid = false;
		}
	}

	/**
	 * 加载数据库驱动并记录连接参数
	 * 
	 * @return boolean
	 */
	private boolean initConnections(String argDbDriver, String argConnStr) {
		// Returns false without changes when connStr is null or empty; a driver class that fails
		// to load leaves bValid false and is logged.
		if (bValid) {
			return true;
		}

		if (argConnStr == null || argConnStr.equals("")) {
			return false;
		}

		dbDriver = argDbDriver;
		connStr = argConnStr;

		try {
			Class.forName(argDbDriver);
			bValid = true;
		} catch (ClassNotFoundException e) {
			String str = name + "->Load db driver failure.\r\n"
					+ e.getMessage();
			outputInfo(str);
		}
		return bValid;
	}

	private void checkUsedTimeout() {
		// 占用超过 timeout 秒的连接记录调用栈后中止
		for (int i = usedConnections.size() - 1; i >= 0; i--) {
			if (System.currentTimeMillis() - ((Long) usedTimeout.get(i)).longValue() > timeout * 1000L) {
				outputInfo(name + "->db connection used timeout, caller:\r\n"
						+ String.join("\r\n", (StringBuffer[]) usedStackElements.get(i)));
				abortConnection((Connection) usedConnections.get(i));
			}
		}
	}

	private Connection newConnection() {
		Connection conn = null;
		try {
			// With no user set, only the URL is passed; a user may be paired with a null password.
			// On failure the method counts connCreateError and returns null.
			if (user != null) {
				conn = DriverManager.getConnection(connStr, user, password);
			} else {
				conn = DriverManager.getConnection(connStr);
			}
			String str = name + "->Create db connection!";
			outputInfo(str);
		} catch (SQLException e) {
			connCreateError++;
			if (conn == null) {
				String str = name + "->Create new db connection failure.\r\n"
						+ e.getMessage();
				outputInfo(str);
			}
		}
		return conn;
	}

	private void closeConnections(List<Connection> connections) {
		// Each entry is removed even when close fails, so the loop always ends with an empty list.
		while (connections.size() > 0) {
			try {
				connections.get(0).close();
			} catch (SQLException e) {
				String str = name + "->Close db connection failure.\r\n"
						+ e.getMessage();
				outputInfo(str);
			}
			connections.remove(0);
		}
	}

	/**
	 * 输出提示信息
	 */
	private void outputInfo(String msg) {
		System.out.println("[" + formatCurrTime() + "]: " + msg);
	}

	/**
	 * 格式化当前时间的显示格式 "yyyy-MM-dd HH:mm:ss.S"
	 */
	private String formatCurrTime() {
		// A new SimpleDateFormat per call, since that class is not safe to share between threads.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
		Calendar cal = Calendar.getInstance();
		return df.format(cal.getTime());
	}

	/**
	 * Finalize this connection pool. 彻底释放清除
	 */
	protected void finalize() throws Throwable {
		// Closes the free connections, then keeps or closes each borrowed one through
		// freeAllConnections.
		closeConnections(freeConnections);
		freeAllConnections();
		super.finalize();
	}

	public int getConnCreateError() {
		return connCreateError;
	}

	public void setConnCreateError(int connCreateError) {
		this.connCreateError = connCreateError;
	}

	public int getConnFullError() {
		return connFullError;
	}

	public void setConnFullError(int connFullError) {
		this.connFullError = connFullError;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
