package jvc.web.module;

import org.json.JSONObject;

public class Json extends JSONObject {
	/**
	 * value 加到 key 下的数组
	 */
	public void add(String key, String value) {
		append(key, value);
	}
}
