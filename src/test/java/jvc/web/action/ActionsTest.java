/*
 * Tests the web actions: the zTree actions that build a JSON node list from the act_node
 * hierarchy, a privilege-configuring action, cache clearing, DaoUtils clause building, the
 * asynchronous action pool and a page and JSP generator. init sets shared tables up once and sets
 * the pool interval before the pool is first obtained. run executes an action with its own MyDB
 * and stores the return value as the parameter return. tree flattens the node list, so one
 * assertion covers ids, names and flags.
 */
package jvc.web.action;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import jvc.util.AppUtils;
import jvc.util.DBUtils;
import jvc.util.cache.ObjectPool;
import jvc.util.db.MyDB;
import jvc.util.db.TestPool;
import jvc.web.action.template.SimpleDemoAction;
import jvc.web.action.utils.ActionPoolManager;
import jvc.web.action.utils.AsynActionPool;
import jvc.web.action.utils.DaoUtils;
import jvc.web.action.utils.PoolClearAction;
import jvc.web.action.ztree.ChooseAction;
import jvc.web.action.ztree.ConfigAction;
import jvc.web.action.ztree.QueryAction;
import jvc.web.action.ztree.ViewByUserAction;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ActionsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static final String SQL = "select id,pid,name from act_node where pid=?";

	static final String PRIV = "select * from act_priv where uid=? and nid=?";

	@BeforeClass
	public static void init() throws Exception {
		// Set before the first getActionPool() call on the next line.
		System.setProperty("jvc.asys.timeinterval", "200");
		ActionPoolManager.getActionPool(); // its thread starts sleeping
		TestPool.configure();
		// Roots A, B and C have pid 0. B1 sits under B, B2 under B1 and C1 under C. User 16 holds
		// nodes 1 and 5, and user 17 holds node 2.
		TestPool.sql("drop table if exists act_node, act_priv, act_cfg, act_demo", "create table act_node (id int, pid int, name varchar(9))",
				"insert into act_node values (1,0,'A'),(2,0,'B'),(3,0,'C'),(4,2,'B1'),(5,4,'B2'),(6,3,'C1')",
				"create table act_priv (uid int, nid int)", "insert into act_priv values (16,1),(16,5),(17,2)",
				"create table act_cfg (uid int, nid int)", "insert into act_cfg values (7,1),(7,2),(8,1)",
				"create table act_demo (id int, title varchar(9) comment 'Caption')");
	}

	static ActionContent in(String... kv) {
		ActionContent c = new ActionContent();
		// kv holds name and value pairs. An odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < kv.length; i += 2) {
			c.setParam(kv[i], kv[i + 1]);
		}
		return c;
	}

	// The output, with the return value as "return".
	static ActionContent run(BaseAction a, ActionContent in) {
		ActionContent out = new ActionContent();
		MyDB db = new MyDB();
		out.setParam("return", a.execute(in, out, db));
		db.close();
		return out;
	}

	// The return value, then per node: id pId name title, ':' and flags (upper case true, lower false).
	static String tree(ActionContent out) {
		String s = out.getParam("return");
		for (Object x : new JSONArray(out.getParam("data"))) {
			JSONObject o = (JSONObject) x;
			// The parts are joined without separators: node 1 under 0 named A with title A gives
			// 10AA.
			s += " " + o.get("id") + o.get("pId") + o.get("name") + o.get("title") + ":";
			for (String k : "open checked halfCheck isParent".split(" ")) {
				if (o.has(k)) {
					// Each present flag adds one letter: its initial in upper case when true, in
					// lower case when false, and '?' for any other value. An absent flag adds
					// nothing.
					s += o.get(k).equals(true) ? k.toUpperCase().charAt(0) : o.get(k).equals(false) ? k.charAt(0) : '?';
				}
			}
		}
		return s;
	}

	@Test
	public void choose() {
		// A is selected and checked. B and C are only half-checked, through the selected
		// descendants 5 and 6. A has no children, so i is lower case for it.
		assertEquals("@data 10AA:oChi 20BB:ocHI 30CC:ocHI", tree(run(new ChooseAction(), in("sql", SQL, "selected", "1,5,6", "id", ""))));
	}

	@Test
	public void query() {
		ActionContent in = in("sql", SQL, "sqlPrivilege", PRIV, "userId", "16");
		// User 16 holds 1 and 5, so A is checked, B is half-checked through B2, and C is neither.
		assertEquals("@data 10AA:oChi 20BB:ocHI 30CC:ochI", tree(run(new QueryAction(), in)));
		in.setParam("sqlPrivilege", "");
		// With an empty privilege query, only open and isParent are reported.
		assertEquals("@data 10AA:oi 20BB:oI 30CC:oI", tree(run(new QueryAction(), in)));
	}

	@Test
	public void viewByUser() {
		ActionContent in = in("sql", SQL, "sqlPrivilege", PRIV, "sqlParent", "select pid from act_node where id=?", "userId", "16");
		// With no id, only roots leading to user 16's nodes are listed: A itself, and B as an
		// ancestor of 5.
		assertEquals("@data 10AA:oi 20BB:oI", tree(run(new ViewByUserAction(), in)));
		in.setParam("id", "3");
		// No granted node lies under C, so nothing is listed.
		assertEquals("@data", tree(run(new ViewByUserAction(), in)));
		in.setParam("userId", "17");
		in.setParam("id", "4");
		// User 17 holds B (2), an ancestor of 4, so 4's child B2 is listed.
		assertEquals("@data 54B2B2:oi", tree(run(new ViewByUserAction(), in)));
	}

	@Test
	public void config() {
		// For user 7, 2 and 3 are added, and 1 and 9 are removed; 9 was never present. User 8's
		// row is untouched, which gives 7:2,7:3,8:1.
		assertEquals("@json", run(new ConfigAction(), in("tableName", "act_cfg", "keyUser", "uid", "keyName", "nid",
				"userId", "7", "check", "2,3", "unCheck", "1,9")).getParam("return"));
		assertEquals("7:2,7:3,8:1", DBUtils.getString("select group_concat(uid||':'||nid order by uid,nid) from act_cfg", null));
	}

	@Test
	public void poolClear() {
		ObjectPool.put("act", 1);
		assertEquals("ok", run(new PoolClearAction(), in("success", "ok")).getParam("return"));
		assertNull(ObjectPool.get("act"));
	}

	@Test
	public void daoSql() {
		MyDB db = new MyDB();
		try {
			// where_h2 is expected to win over where and to be trimmed, with whereOther joined by
			// and. group gets group by prefixed, while an order value that already starts with
			// order by is not prefixed again.
			assertEquals("where b=2 and c=3|group by x|order by y|",
					dao(in("where", "a=1", "where_h2", " b=2 ", "whereOther", "c=3", "group", "x", "order", "order by y"), db));
			// whereOther alone becomes the whole where clause.
			assertEquals("where c=3|||", dao(in("whereOther", "c=3"), db));
			Map<String, String[]> m = Map.of("where", new String[] { "a=1" }, "@order", new String[] { "y" });
			// In this proxy, any call with no arguments returns m, and any other call returns the
			// first value of its first argument in m, or null. For these request values, where 1=0
			// is expected for both where and order.
			assertEquals("where 1=0||where 1=0|", dao(new ActionContent((HttpServletRequest) Proxy.newProxyInstance(
					getClass().getClassLoader(), new Class[] { HttpServletRequest.class },
					(p, f, a) -> a == null ? m : m.containsKey(a[0]) ? m.get(a[0])[0] : null)), db));
		} finally {
			db.close();
		}
	}

	static String dao(ActionContent in, MyDB db) {
		String s = "";
		for (String n : "where group order".split(" ")) {
			s += DaoUtils.getDaoSql(in, db, n) + "|";
		}
		return s;
	}

	// Logs name, thread, MyDB and whether it had no connection until check().
	static AsynBaseAction job(List<Object[]> log, String name) {
		// fresh records whether the MyDB had no connection before this job's check().
		return db -> {
			boolean fresh = db.getConn() == null;
			db.check();
			log.add(new Object[] { name, Thread.currentThread(), db, fresh && db.exists("select 1", null) });
		};
	}

	@Test
	public void asynLater() throws Exception {
		List<Object[]> log = new Vector<>();
		AsynActionPool pool = ActionPoolManager.getActionPool();
		// Both jobs are added while the pool's monitor is held, and neither is expected to have
		// run yet.
		synchronized (pool) {
			pool.add(job(log, "a"));
			pool.add(job(log, "b"));
			assertEquals(0, log.size());
		}
		for (int i = 0; i < 50 && log.size() < 2; i++) {
			Thread.sleep(100);
		}
		Object[] a = log.get(0);
		Object[] b = log.get(1);
		// The jobs are expected to run in order on another thread and to share one MyDB, which had
		// no connection before the first job.
		assertEquals("a b true", a[0] + " " + b[0] + " " + a[3]);
		assertNotSame(Thread.currentThread(), a[1]);
		assertSame(a[2], b[2]);
	}

	@Test
	public void asynOverflow() {
		List<Object[]> log = new Vector<>();
		AsynActionPool pool = ActionPoolManager.getActionPool();
		synchronized (pool) {
			// While 50 jobs wait, none has run. Adding the 51st is expected to run all 51 in order
			// on the calling thread.
			for (int i = 0; i < 51; i++) {
				assertEquals(0, log.size());
				pool.add(job(log, "" + i));
			}
		}
		for (int i = 0; i < 51; i++) {
			assertEquals(i + " " + Thread.currentThread(), log.get(i)[0] + " " + log.get(i)[1]);
		}
	}

	@Test
	public void simpleDemo() throws Exception {
		String app = AppUtils.AppPath;
		String web = AppUtils.WebPath;
		// The real templates are copied into a temporary app folder, so generated files land under
		// tmp.
		File t = tmp.newFolder("app", "templates", "simpledemo");
		for (File f : new File(app, "templates/simpledemo").listFiles()) {
			Files.copy(f.toPath(), new File(t, f.getName()).toPath());
		}
		// Both paths are global, so they are restored in finally.
		AppUtils.AppPath = tmp.getRoot() + "/app";
		AppUtils.WebPath = tmp.getRoot() + "/web";
		try {
			ActionContent in = in("table.name", "act_demo", "table.pagepath", "demo/act.page", "table.jsppath", "jsp/act", "success", "ok");
			ActionContent out = run(new SimpleDemoAction(), in);
			// The page name is the page path with slashes turned into dots: demo/act.page becomes
			// demo.act.page.
			assertEquals("ok demo.act.page", out.getParam("return") + " " + out.getParam("pagename"));
			String s = read("app/pages/demo/act.page");
			for (String f : "query add update".split(" ")) {
				s += read("web/jsp/act/" + f + ".jsp");
			}
			// Each field line is expected to carry H2's type name, CHARACTER VARYING, and the
			// column comment Caption.
			for (String x : ("field.id=INTEGER;field.title=CHARACTER VARYING Caption;<th>id</th>\n<th>title</th>;"
					+ "id: <input name=\"id\">;title: <input name=\"title\" value=").split(";")) {
				assertTrue(x, s.contains(x));
			}
			// A missing table still succeeds, with no field lines and no header cells.
			in.setParam("table.name", "act_none");
			assertEquals("ok", run(new SimpleDemoAction(), in).getParam("return"));
			s = read("app/pages/demo/act.page") + read("web/jsp/act/query.jsp");
			assertTrue(s, s.contains("table=act_none") && !s.contains("field.") && !s.contains("<th>"));
			// No file outside the web folder
			in.setParam("table.jsppath", "../out");
			// A jsppath containing .. is expected to set a message and write nothing outside the
			// web folder.
			assertNotEquals("", run(new SimpleDemoAction(), in).getParam("message"));
			assertFalse(new File(tmp.getRoot(), "out").exists());
		} finally {
			AppUtils.AppPath = app;
			AppUtils.WebPath = web;
		}
	}

	String read(String p) throws Exception {
		return Files.readString(new File(tmp.getRoot(), p).toPath());
	}
}
