/*
 * Holds one action call's named parameters in insertion order. When built from a request, a
 * parameter with one value is stored as a String and one with several values as a String[].
 * jsonParams marks parameters whose text is JSON so that toJson() embeds them parsed, and setting
 * a parameter the plain way clears that mark. eval() looks a name up among the parameters first
 * and otherwise runs it as script in the Nashorn engine.
 */
package jvc.web.action;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.servlet.http.HttpServletRequest;

import jvc.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 一次 Action 调用的参数
 */
public class ActionContent {
	private Map<String, Object> params = new LinkedHashMap<String, Object>();

	private Set<String> jsonParams = new HashSet<String>();

	private HttpServletRequest request = null;

	public ScriptEngine engine;

	public ActionContent() {
		// getEngineByName returns null when no engine with that name is available.
		engine = new ScriptEngineManager().getEngineByName("nashorn");
	}

	public ActionContent(HttpServletRequest request) {
		this();
		this.request = request;
		for (Map.Entry<String, String[]> e : request.getParameterMap().entrySet()) {
			setParam(e.getKey(), e.getValue().length == 1 ? e.getValue()[0] : e.getValue());
		}
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	/**
	 * 没有时为 ""
	 */
	public String getParam(String name) {
		Object value = params.get(name);
		if (value instanceof String[]) {
			// A multi-value parameter {"a","b"} comes back as "a,b".
			return String.join(",", (String[]) value);
		}
		return value == null ? "" : String.valueOf(value);
	}

	public boolean existParam(String name) {
		return params.containsKey(name);
	}

	public void setParam(String name, Object value) {
		params.put(name, value);
		jsonParams.remove(name);
	}

	/**
	 * json 为 true 时 value 是 JSON 文本, toJson() 原样嵌入
	 */
	public void setParam(String name, String value, boolean json) {
		setParam(name, value);
		if (json) {
			jsonParams.add(name);
		}
	}

	/**
	 * 数组原样返回, 文本按逗号拆分; 没有时为空数组
	 */
	public String[] getParamArray(String name) {
		Object value = params.get(name);
		if (value instanceof String[]) {
			return (String[]) value;
		}
		String s = getParam(name);
		// "a,b" gives ["a","b"]; split drops trailing empty parts, so "a," gives ["a"].
		return s.equals("") ? new String[0] : s.split(",");
	}

	public String toJson() {
		JSONObject json = new JSONObject();
		for (Map.Entry<String, Object> e : params.entrySet()) {
			Object value = e.getValue();
			if (jsonParams.contains(e.getKey())) {
				// "[1,2]" is parsed into a JSON array instead of being quoted as a string.
				value = new JSONTokener(String.valueOf(value)).nextValue();
			} else if (value instanceof String[]) {
				// A String[] becomes a JSON array of its items.
				value = new JSONArray(value);
			}
			json.put(e.getKey(), value);
		}
		return json.toString();
	}

	/**
	 * 有此参数时取参数, 否则由脚本引擎计算; 不能计算时为 ""
	 */
	public Object eval(String name) {
		if (existParam(name)) {
			return params.get(name);
		}
		try {
			return engine.eval(name);
		} catch (Exception e) {
			LogUtils.error("eval " + name + " " + e.getMessage());
			return "";
		}
	}
}
