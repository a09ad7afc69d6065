package cn.com.drabevia.ab.a5.runtime.context;

import java.util.LinkedHashMap;
import java.util.Map;

/** Builds a map by chained puts, in put order. */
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
