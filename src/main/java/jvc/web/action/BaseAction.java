package jvc.web.action;

import jvc.util.db.MyDB;

public interface BaseAction {
	/**
	 * @return 返回值, 如 "@data" 或 success 参数
	 */
	public String execute(ActionContent input, ActionContent output, MyDB mydb);
}
