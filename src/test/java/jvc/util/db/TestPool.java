/*
 * Builds H2 pool settings and runs setup SQL for the tests. configure points the default alias at
 * the in-memory database jvc with a 60 s active time. sql runs each statement through one MyDB and
 * closes it even when a statement throws.
 */
package jvc.util.db;

import java.util.Properties;

import jvc.util.db.webkiosk.WebkioskDBPool;

/**
 * 测试用: default 连接池指向内存 H2
 */
public class TestPool {
	public static Properties properties(String url, int activeTime) {
		Properties p = new Properties();
		p.setProperty("jdbc.proxool.alias", "default");
		p.setProperty("jdbc.proxool.driver-class", "org.h2.Driver");
		// In H2, DB_CLOSE_DELAY=-1 keeps an in-memory database alive between connections.
		// MODE=MySQL and DATABASE_TO_LOWER accept MySQL syntax and fold names to lower case.
		p.setProperty("jdbc.proxool.driver-url", url + ";DB_CLOSE_DELAY=-1;MODE=MySQL;DATABASE_TO_LOWER=TRUE");
		p.setProperty("jdbc.user", "sa");
		p.setProperty("jdbc.proxool.maximum-connection-count", "10");
		p.setProperty("jdbc.proxool.minimum-connection-count", "2");
		p.setProperty("jdbc.proxool.maximum-active-time", String.valueOf(activeTime));
		return p;
	}

	public static void configure() throws Exception {
		WebkioskDBPool.configure(properties("jdbc:h2:mem:jvc", 60000));
	}

	public static void sql(String... sqls) throws Exception {
		MyDB mydb = new MyDB();
		try {
			for (String sql : sqls) {
				mydb.execute(sql, null);
			}
		} finally {
			mydb.close();
		}
	}
}
