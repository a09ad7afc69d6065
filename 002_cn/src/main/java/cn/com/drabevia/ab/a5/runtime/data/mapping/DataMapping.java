/*
 * Maps names to target names, returning the name itself when no target is stored.
 */
package cn.com.drabevia.ab.a5.runtime.data.mapping;

import java.util.concurrent.ConcurrentHashMap;

public class DataMapping extends ConcurrentHashMap<String, String> {

	private static final long serialVersionUID = -3521279647575090048L;

	/**
	 * Only calls whose argument is typed String reach this overload; others use the inherited get.
	 */
	public String get(String key) {
		String target = super.get(key);
		return target == null ? key : target;
	}
}
