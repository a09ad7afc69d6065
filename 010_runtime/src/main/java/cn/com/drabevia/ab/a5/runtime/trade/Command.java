/*
 * Describes one command by a name, an optional parameter map and a version string, built fluently
 * through name and parameter or through plain setters. The map is made on the first parameter
 * call, so getParameter and stringParameter return null for every key until a parameter is added
 * or a map is set.
 */
package cn.com.drabevia.ab.a5.runtime.trade;

import java.util.HashMap;
import java.util.Map;

/**
 * 命令
 */
public class Command {

	private String name;

	private Map<String, Object> parameterMap;

	/**
	 * 处理该命令的实现构件版本
	 */
	private String version;

	public String getName() {
		return name;
	}

	@SuppressWarnings("unchecked")
	public Object getParameter(String key) {
		return parameterMap == null ? null : parameterMap.get(key);
	}

	public Map<String, Object> getParameterMap() {
		return parameterMap;
	}

	public String getVersion() {
		return version;
	}

	public Command name(String name) {
		this.name = name;
		return this;
	}

	@SuppressWarnings("unchecked")
	public Command parameter(String key, Object value) {
		if (parameterMap == null) {
			parameterMap = new HashMap<String, Object>();
		}
		parameterMap.put(key, value);
		return this;
	}

	@SuppressWarnings("unchecked")
	public void setName(String name) {
		this.name = name;
	}

	public void setParameterMap(Map<String, Object> parameterMap) {
		this.parameterMap = parameterMap;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * The stored value is cast, so a non-String value under the key throws ClassCastException.
	 */
	@SuppressWarnings("unchecked")
	public String stringParameter(String key) {
		return parameterMap == null ? null : (String) parameterMap.get(key);
	}

	/**
	 * version is not part of the text.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Command [name=");
		builder.append(name);
		builder.append(", parameterMap=");
		builder.append(parameterMap);
		builder.append("]");
		return builder.toString();
	}

}
