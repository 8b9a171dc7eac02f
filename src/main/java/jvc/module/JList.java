/*
 * Holds an ordered list of JObject rows with a cursor that starts before the first row. next()
 * moves the cursor and says whether a row is there, and getJObject, getField and set all act on
 * the row under the cursor, so next() must have returned true before they are called. reset()
 * rewinds the cursor for another pass.
 */
package jvc.module;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 记录列表, 带游标
 */
public class JList {
	private List<JObject> rows = new ArrayList<JObject>();

	private int index = -1;

	public boolean next() {
		return ++index < rows.size();
	}

	public void reset() {
		index = -1;
	}

	public JObject getJObject() {
		return rows.get(index);
	}

	public void addJObject(JObject obj) {
		rows.add(obj);
	}

	/**
	 * 当前记录的第 n 列 (从 1 开始)
	 */
	public String getField(int n) {
		// Columns are counted in the row's insertion order: for a row {a=1, b=null}, n=1 gives
		// "1", n=2 gives "" and n=3 gives "".
		int i = 1;
		for (Object value : getJObject().values()) {
			if (i++ == n) {
				return value == null ? "" : String.valueOf(value);
			}
		}
		return "";
	}

	public void set(String name, Object value) {
		getJObject().put(name, value);
	}

	/**
	 * typed 为 true 时布尔和数字保持 JSON 类型, 否则都写为字符串
	 */
	public String toJson(boolean typed) {
		JSONArray array = new JSONArray();
		for (JObject obj : rows) {
			JSONObject json = new JSONObject();
			for (Map.Entry<String, Object> e : obj.entrySet()) {
				json.put(e.getKey(), typed ? e.getValue() : String.valueOf(e.getValue()));
			}
			array.put(json);
		}
		return array.toString();
	}
}
