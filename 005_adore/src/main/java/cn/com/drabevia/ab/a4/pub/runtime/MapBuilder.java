package cn.com.drabevia.ab.a4.pub.runtime;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds a parameter map by chained puts.
 */
public class MapBuilder {

	private final Map<String, Object> map = new LinkedHashMap<String, Object>();

	public MapBuilder put(String key, Object value) {
		map.put(key, value);
		return this;
	}

	public Map<String, Object> toMap() {
		return map;
	}
}
