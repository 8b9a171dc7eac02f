/*
 * Tests the database layer against in-memory H2: pool setup from a file or a Properties object,
 * the pool's limits, reuse and timeouts, the dropping of a MyDB connection held past the active
 * time, inserts and lookups through Insert and DBUtils, and paged queries with RemoteCommonPage.
 * setUp points the default alias at the database jvc before each test, so a test that shortens the
 * active time does not affect the next one. The in-memory database outlives single tests, so each
 * test drops and recreates its tables first.
 */
package jvc.util.db;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.Types;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Properties;

import jvc.module.JList;
import jvc.util.AppUtils;
import jvc.util.DBUtils;
import jvc.util.db.page.RemoteCommonPage;
import jvc.util.db.webkiosk.DBconn;
import jvc.util.db.webkiosk.WebkioskDBPool;
import jvc.web.module.Field;

import org.junit.Before;
import org.junit.Test;

public class DBTest {
	@Before
	public void setUp() throws Exception {
		TestPool.configure();
	}

	@Test
	public void configurePool() throws Exception {
		File file = File.createTempFile("pool", ".properties");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Properties p = TestPool.properties("jdbc:h2:mem:other", 5000);
			p.setProperty("jdbc.proxool.alias", "other");
			p.store(out, null);
		}
		WebkioskDBPool.configure(file.getPath());
		file.delete();
		DBconn pool = WebkioskDBPool.getConn("other");
		// The counts come from TestPool.properties: a maximum of 10, and a minimum of 2 that reads
		// back as the optimal count.
		assertEquals(10, pool.getMaxConnection());
		assertEquals(2, pool.getOptConnection());
		// The active time is given as 5000 ms and reads back as 5 seconds. An alias with no pool
		// gives 60.
		assertEquals(5, new WebkioskDBPool().getTimeout("other"));
		assertEquals(60, new WebkioskDBPool().getTimeout("none"));
		assertNotNull(pool.getConnection());
		// AppPath is global, so it is restored in finally. Its value holds a dollar sign, and the
		// URL asserted below expects the %apppath% token to be replaced with it literally.
		String app = AppUtils.AppPath;
		AppUtils.AppPath = "a$b";
		try {
			Properties p = TestPool.properties("jdbc:h2:mem:%apppath%", 5000);
			p.setProperty("jdbc.proxool.alias", "app");
			WebkioskDBPool.configure(p);
		} finally {
			AppUtils.AppPath = app;
		}
		assertEquals("jdbc:h2:mem:a$b", WebkioskDBPool.getConn("app").getConnection().getMetaData().getURL());
		// A key that starts with jdbc but has no dot after it must be rejected with exactly this
		// message.
		Properties bad = new Properties();
		bad.setProperty("jdbcx", "1");
		try {
			WebkioskDBPool.configure(bad);
			fail();
		} catch (Exception e) {
			assertEquals("Property jdbcx must be of the format jdbc*.*", e.getMessage());
		}
	}

	@Test
	public void connectionPool() throws Exception {
		DBconn pool = new DBconn("t", "org.h2.Driver", "jdbc:h2:mem:pool", null, null, 1, 2);
		pool.setOptConnection(1);
		Connection c1 = pool.getConnection();
		Connection c2 = pool.getConnection();
		// The pool allows two connections. A third request gives null and counts one full-pool
		// error.
		assertNull(pool.getConnection());
		assertEquals(1, pool.getConnFullError());
		// With an optimal count of 1, the first freed connection is kept idle and the second is
		// closed. The next request then reuses the kept one.
		pool.freeConnection(c1);
		assertEquals(1, pool.getFreeConnection());
		pool.freeConnection(c2);
		assertTrue(c2.isClosed());
		assertSame(c1, pool.getConnection());
		pool.closeAll();
		// closeAll leaves no free or used connections and marks the pool invalid. The next
		// getConnection makes it valid again.
		assertFalse(pool.isValid());
		assertEquals(0, pool.getFreeConnection() + pool.getUsedConnection());
		assertTrue(c1.isClosed());
		// The timeout is one second, so after 1.1 s c3 counts as held too long. A new request is
		// expected to succeed while c3 no longer counts as used, and c3 is expected to be closed
		// within five seconds.
		pool.setTimeout(1);
		Connection c3 = pool.getConnection();
		assertTrue(pool.isValid());
		Thread.sleep(1100);
		assertNotNull(pool.getConnection());
		assertEquals(1, pool.getUsedConnection());
		for (int i = 0; i < 50 && !c3.isClosed(); i++) {
			Thread.sleep(100);
		}
		assertTrue(c3.isClosed());
	}

	@Test
	public void timeoutAbortsMyDB() throws Exception {
		// With a 1000 ms active time, this MyDB's entry is expected to leave MyDB's pool map
		// within 8 s and its connection to be closed.
		WebkioskDBPool.configure(TestPool.properties("jdbc:h2:mem:jvc", 1000));
		MyDB mydb = new MyDB();
		Connection conn = mydb.getConn();
		assertEquals(1, MyDB.getPoolMap().size());
		for (int i = 0; i < 80 && !MyDB.getPoolMap().isEmpty(); i++) {
			Thread.sleep(100);
		}
		assertTrue(MyDB.getPoolMap().isEmpty());
		Thread.sleep(200);
		assertTrue(conn.isClosed());
		assertNull(mydb.getConn());
		// The normal 60 s pool is restored first. check() is then expected to open a new
		// connection for the same MyDB.
		TestPool.configure();
		mydb.check();
		assertTrue(mydb.exists("select 1", null));
		mydb.close();
		assertTrue(MyDB.getPoolMap().isEmpty());
	}

	@Test
	public void insertAndQuery() throws Exception {
		TestPool.sql("drop table if exists db_user", "create table db_user (id int, name varchar(20), born timestamp)");
		Calendar cal = Calendar.getInstance();
		cal.clear();
		// Calendar months start at 0, so month 2 is March and born reads back as 2015-03-01
		// 00:00:00.
		cal.set(2015, 2, 1);
		Insert insert = new Insert("db_user");
		insert.setValue("id", 7);
		insert.setString("name", "Tom");
		insert.setValue("born", cal.getTime());
		assertTrue(insert.execute());
		// An insert into a missing table reports false instead of throwing.
		assertFalse(new Insert("db_none").execute());
		// ID is selected in upper case but is expected back as the key id.
		JList list = DBUtils.getJList("select ID, name, born from db_user where name=?", new String[] { "Tom" });
		assertTrue(list.next());
		assertEquals("{id=7, name=Tom, born=2015-03-01 00:00:00}", list.getJObject().toString());
		assertFalse(list.next());
		assertTrue(DBUtils.exists("select * from db_user where id=?", new String[] { "7" }));
		assertFalse(DBUtils.exists("select * from db_user where id=?", new String[] { "8" }));
		assertEquals("Tom", DBUtils.getString("select name from db_user where id=?", new String[] { "7" }));
		// No matching row gives an empty string, not null.
		assertEquals("", DBUtils.getString("select name from db_user where id=?", new String[] { "8" }));
		// Every DBUtils call above is expected to give back the connection it took.
		assertTrue(MyDB.getPoolMap().isEmpty());
	}

	@Test
	public void pagedQuery() throws Exception {
		TestPool.sql("drop table if exists db_page", "create table db_page (id int, flag varchar(1), kind int)");
		for (int i = 1; i <= 25; i++) {
			// Even ids get flag y and odd ids get n. kind is id mod 5, for example 12 gives 2.
			TestPool.sql("insert into db_page values (" + i + ", '" + (i % 2 == 0 ? "y" : "n") + "', " + (i % 5) + ")");
		}
		MyDB mydb = new MyDB();
		RemoteCommonPage page = new RemoteCommonPage();
		// With a page size of 10, page 3 of 25 rows holds rows 21 to 25. That gives three pages
		// and five results, and row numbers continue from the page start.
		assertTrue(page.init(mydb, "select id, flag from db_page order by id", null, 10, 3));
		assertEquals(25, page.RecordsCount);
		assertEquals(3, page.TotalPageCount);
		assertEquals(5, page.PageContent.getResults().size());
		assertEquals("{row=21, id=21, flag=0}", page.PageContent.getResults().get(0).toString());
		assertEquals("{row=22, id=22, flag=1}", page.PageContent.getResults().get(1).toString());
		assertEquals("row", page.PageContent.getColumns().get(0).getName());
		// Page 9 is past the end, so the last page is expected, starting at id 21.
		assertTrue(page.init(mydb, "select id from db_page order by id", null, 10, 9));
		assertEquals("21", page.PageContent.getResults().get(0).get("id"));
		// The sixth argument, 15, is used as the record count instead of the counted 25. That
		// gives two pages, and page 2 holds five rows.
		assertTrue(page.init(mydb, "select id from db_page order by id", null, 10, 2, 15));
		assertEquals(15, page.RecordsCount);
		assertEquals(2, page.TotalPageCount);
		assertEquals(5, page.PageContent.getResults().size());
		// kind=2 and id>10 keeps ids 12, 17 and 22, and rows are numbered from 1 on page 1.
		assertTrue(page.init(mydb, "select id from db_page where kind=? and id>? order by id",
				Arrays.asList(new Field(Types.INTEGER, "kind", "2"), new Field(Types.INTEGER, "id", "10")), 10, 1));
		assertEquals("[{row=1, id=12}, {row=2, id=17}, {row=3, id=22}]", page.PageContent.getResults().toString());
		// A failing query returns false and leaves the database's message, which names the bad
		// column, in ErrorMessage.
		assertFalse(page.init(mydb, "select nothing from db_page", null, 10, 1));
		assertTrue(page.ErrorMessage.contains("nothing"));
		mydb.close();
	}
}
