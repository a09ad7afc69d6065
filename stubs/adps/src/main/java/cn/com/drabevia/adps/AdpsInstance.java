/*
 * Stand-in for the ADPS data store client library (cn.com.drabevia.adps), which cannot be had:
 * a store of values by key, held in this process's memory. Only the members the runtime calls.
 */
package cn.com.drabevia.adps;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdpsInstance {

	private final Map<String, Object> store = new ConcurrentHashMap<String, Object>();

	/** Stores value under key, replacing any earlier one. */
	public void put(String key, Object value) throws AdpsException {
		if (key == null || value == null) {
			throw new AdpsException("key and value are required");
		}
		store.put(key, value);
	}

	/** The value under key as type, or null when there is none. */
	public Object get(String key, Class<?> type) throws AdpsException {
		if (key == null) {
			throw new AdpsException("key is required");
		}
		Object value = store.get(key);
		if (value != null && !type.isInstance(value)) {
			throw new AdpsException("value of " + key + " is not a " + type.getName());
		}
		return value;
	}

	public void remove(String key) throws AdpsException {
		if (key == null) {
			throw new AdpsException("key is required");
		}
		store.remove(key);
	}
}
