/*
 * A concurrent map in which set splits a dotted key at its first dot into nested EnumMaps, so
 * set("a.b", v) gives {a: {b: v}}.
 */
package cn.com.drabevia.ab.a5.runtime.data;

import java.util.concurrent.ConcurrentHashMap;

/**
 * <key, enumMap>
 */

public class EnumMap extends ConcurrentHashMap<String, Object> {

	private static final long serialVersionUID = -3603563096658729537L;

	public void set(String key, String value) {
		int dotIndex = key.indexOf('.');
		if (dotIndex > 0) {
			String prefix = key.substring(0, dotIndex);
			String suffix = key.substring(dotIndex + 1);
			EnumMap subMap = (EnumMap) get(prefix);
			if (subMap == null) {
				subMap = new EnumMap();
				putIfAbsent(prefix, subMap);
			}
			subMap.set(suffix, value);
		} else {
			// putIfAbsent never replaces an existing entry.
			putIfAbsent(key, value);
		}
	}
}
