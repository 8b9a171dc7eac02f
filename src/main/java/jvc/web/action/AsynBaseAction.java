package jvc.web.action;

import jvc.util.db.MyDB;

/**
 * 由 AsynActionPool 异步执行的 Action
 */
public interface AsynBaseAction {
	public void execute(MyDB mydb);
}
