/*
 * A hook that judges one imported row, given as column names mapped to text, using the action's
 * input.
 */
package jvc.util.report;

import java.util.Map;

import jvc.web.action.ActionContent;

/**
 * 导入前检查一行, false 时不导入
 */
public interface ImportCheck {
	public boolean check(ActionContent input, Map<String, String> row);
}
