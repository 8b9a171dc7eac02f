/*
 * Empties the shared ObjectPool cache and returns the forward named by the "success" parameter.
 */
package jvc.web.action.utils;

import jvc.util.cache.ObjectPool;
import jvc.util.db.MyDB;
import jvc.web.action.ActionContent;
import jvc.web.action.BaseAction;

public class PoolClearAction implements BaseAction {

	public String execute(ActionContent input, ActionContent output, MyDB mydb) {
		ObjectPool.clear();
		return input.getParam("success");
	}

}
