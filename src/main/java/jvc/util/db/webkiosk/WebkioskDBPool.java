/*
 * Builds named DBconn pools from properties and keeps them in a static map keyed by alias. Keys
 * starting with "jdbc" are grouped by the text before their first dot. Each group supplies
 * proxool.driver-class, proxool.driver-url, proxool.alias, user, password, and size and time
 * settings, and each valid pool is registered for getConn to look up. configure(String) only loads
 * a file and passes its properties on.
 */
package jvc.util.db.webkiosk;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import jvc.util.AppUtils;
import jvc.util.LogUtils;
import jvc.util.StringUtils;

/**
 * Database Connection Pool
 * 
 */
public class WebkioskDBPool {
	public static final String PREFIX = "jdbc"; // 属性前缀

	private static final String DOT = ".";

	/**
	 * Shown in the error message for a key with no dot.
	 */
	private static final String EXAMPLE_FORMAT = PREFIX + "*" + DOT + "*";

	// driver-class
	// driver-url
	// maximum-active-time
	// maximum-connection-count
	// minimum-connection-count
	// password
	// user

	private static Map<String, DBconn> DBPOOL = new ConcurrentHashMap<String, DBconn>();

	public static void configure(String filename) throws Exception {
		Properties properties = null;
		try {
			properties = new Properties();
			try (FileInputStream input = new FileInputStream(filename)) {
				properties.load(input);
			}
		} catch (IOException e) {
			throw new Exception("Couldn't load property file " + filename);
		}
		configure(properties);
	}

	/**
	 * Returns null when no pool was registered under that alias.
	 */
	public static synchronized DBconn getConn(String dataBaseName) {
		return DBPOOL.get(dataBaseName);
	}

	public static synchronized void configure(Properties properties)
			throws Exception {
		Map<String, Properties> propertiesMap = new HashMap();
		String key, tag, name, value;
		Properties poolDefinition;

		// 按前缀 tag 把属性分组到各自的连接池定义
		for (Iterator<Object> allPropertyKeysIterator = properties.keySet()
				.iterator(); allPropertyKeysIterator.hasNext();) {
			key = (String) allPropertyKeysIterator.next();
			value = properties.getProperty(key);
			if (key.startsWith(PREFIX)) {
				// Example: "jdbc0.proxool.driver-url" gives tag "jdbc0" and name
				// "proxool.driver-url"; a key such as "jdbc" with no dot aborts the whole
				// configuration.
				int dotIndex = key.indexOf(DOT);
				if (dotIndex == -1) {
					throw new Exception("Property " + key + " must be of the format "
							+ EXAMPLE_FORMAT);
				}
				tag = key.substring(0, dotIndex);
				name = key.substring(dotIndex + 1);
				poolDefinition = propertiesMap.get(tag);
				if (poolDefinition == null) {
					poolDefinition = new Properties();
					propertiesMap.put(tag, poolDefinition);
				}

				poolDefinition.setProperty(name, value);
			}
		}

		String driverClass;
		String driverUrl;
		String alias;
		
		for (Iterator<String> tags = propertiesMap.keySet().iterator(); tags
				.hasNext();) {
			tag = tags.next();
			poolDefinition = propertiesMap.get(tag);
			driverClass = poolDefinition.getProperty("proxool.driver-class");
			String durl = poolDefinition.getProperty("proxool.driver-url");
			// %apppath% is replaced with the application path, and an absent URL becomes an empty
			// string.
			driverUrl = durl == null ? "" : durl.replace("%apppath%", AppUtils.AppPath);
			// Since the URL is never null here, only an absent driver class throws; an empty URL
			// leaves the DBconn invalid, and the pool is skipped without an error.
			if (driverClass == null || driverUrl == null) {
				throw new Exception("You must define the proxool.driver-class and the DRIVER_URL_PROPERTY.");
			}

			
			alias=poolDefinition.getProperty("proxool.alias");
			DBconn dbconn = new DBconn(alias, driverClass, driverUrl,
					poolDefinition.getProperty("user"), poolDefinition
							.getProperty("password"));

			if (dbconn.isValid()) {
				LogUtils.info("[WebkioskDBPool]"+alias+" "+driverUrl+" user="+poolDefinition.getProperty("user"));
				// The maximum is set before the minimum because setOptConnection rejects values
				// above the current maximum.
				dbconn
						.setMaxConnection(StringUtils
								.toInt(poolDefinition
										.getProperty("proxool.maximum-connection-count")));
				dbconn
						.setOptConnection(StringUtils
								.toInt(poolDefinition
										.getProperty("proxool.minimum-connection-count")));
				// The property is in milliseconds; dividing by 1000 gives seconds, and a result
				// below 1 is ignored by setTimeout, keeping the 2-second default.
				dbconn
				.setTimeout(StringUtils
						.toInt(poolDefinition
								.getProperty("proxool.maximum-active-time"))/1000);

				// ConcurrentHashMap rejects null keys, so a group without proxool.alias throws
				// NullPointerException here; a repeated alias replaces the earlier pool.
				DBPOOL.put(alias, dbconn);
			}
		}
	}

	/**
	 * Returns the pool's timeout in seconds, or 60 when no pool has that alias.
	 */
	public int getTimeout(String alias) {
		DBconn conn = DBPOOL.get(alias);
		if (conn == null) {
			return 60;
		} else {
			return conn.getTimeout();
		}

	}

	/**
	 * Loads db.properties from the config directory under the application path.
	 */
	public static void main(String[] args) throws Exception {

		WebkioskDBPool.configure(AppUtils.AppPath + "/config/db.properties");
	}
}
