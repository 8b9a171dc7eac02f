/*
 * Two lists, of columns and of result rows, filled through AddColumn and AddResult. The getters
 * return the live lists, so changes a caller makes show here.
 */
package jvc.web.module;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 分页查询的列和记录
 */
public class JVCResult {
	private List<Field> columns = new ArrayList<Field>();

	private List<Map<String, String>> results = new ArrayList<Map<String, String>>();

	public void AddColumn(Field field) {
		columns.add(field);
	}

	public void AddResult(Map<String, String> map) {
		results.add(map);
	}

	public List<Field> getColumns() {
		return columns;
	}

	public List<Map<String, String>> getResults() {
		return results;
	}
}
