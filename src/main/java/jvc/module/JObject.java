/*
 * A LinkedHashMap record whose typed getters turn a missing value into "" or 0.
 */
package jvc.module;

import java.util.LinkedHashMap;
import java.util.Map;

import jvc.util.StringUtils;

/**
 * 一条记录, 键按加入顺序
 */
public class JObject extends LinkedHashMap<String, Object> {
	private static final long serialVersionUID = 1L;

	public String getString(String key) {
		Object value = get(key);
		return value == null ? "" : String.valueOf(value);
	}

	public long getLong(String key) {
		Object value = get(key);
		// Values that are not numbers are read as text, so "12.9" gives 12 and "x" gives 0.
		return value instanceof Number ? ((Number) value).longValue() : (long) StringUtils.toDouble(getString(key));
	}

	public Map<String, Object> toMap() {
		// Returns this same map, so changes through it change the record.
		return this;
	}
}
