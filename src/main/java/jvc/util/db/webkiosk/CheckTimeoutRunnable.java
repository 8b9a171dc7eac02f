/*
 * Checks registered database actions forever, every five seconds, under MyDB.poolMap's lock. For
 * each entry older than its MyDB timeout in seconds, it logs the entry's id, SQL and stack, then
 * calls abort on that MyDB.
 */
package jvc.util.db.webkiosk;

import java.util.Iterator;

import jvc.module.JObject;
import jvc.util.LogUtils;
import jvc.util.db.MyDB;

/**
 * 检测 连接池 执行动作 超时
 */
public class CheckTimeoutRunnable implements Runnable {

	public CheckTimeoutRunnable() {
		super();
	}

	public void run() {
		while (true) {
			synchronized (MyDB.poolMap) {
				Iterator it = MyDB.getPoolMap().values().iterator();
				while (it.hasNext()) {
					JObject obj = (JObject) it.next();
					MyDB db = (MyDB) obj.get("db");
					if (System.currentTimeMillis() - obj.getLong("time") > db.getTimeout() * 1000) {
						LogUtils.error("timeout remove " + obj.getString("id"));
						LogUtils.error(obj.getString("sql"));
						LogUtils.error(obj.getString("stackTrace"));
						db.abort();
					}
				}
			}
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
