/*
 * Keeps one process-wide map shared by all callers and threads; get returns null for a key that
 * was never put. ConcurrentHashMap rejects null keys and null values.
 */
package jvc.util.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 静态对象缓存
 */
public class ObjectPool {
	private static Map<String, Object> pool = new ConcurrentHashMap<String, Object>();

	public static void put(String key, Object value) {
		pool.put(key, value);
	}

	public static Object get(String key) {
		return pool.get(key);
	}

	public static void clear() {
		pool.clear();
	}
}
