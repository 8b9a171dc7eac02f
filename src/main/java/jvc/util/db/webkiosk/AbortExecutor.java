/*
 * Runs each submitted task on its own newly started thread.
 */
package jvc.util.db.webkiosk;

import java.util.concurrent.Executor;

public class AbortExecutor implements Executor {
	public void execute(Runnable r) {
		new Thread(r).start();
	}
}
