/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What a widget would show, by name: settings (put/get) and contents (lists of entries).
 * An entry is removed by itself or, for a map entry, by its "id".
 */
public class StateMap extends HashMap<String, Object> {
	private static final long serialVersionUID = 1L;

	@SuppressWarnings("unchecked")
	public <T> T get(String key, T defaultValue) {
		Object value = get(key);
		return value != null ? (T) value : defaultValue;
	}

	public boolean flag(String key, boolean defaultValue) {
		Object value = get(key);
		return value instanceof Boolean ? (Boolean) value : defaultValue;
	}

	@SuppressWarnings("unchecked")
	public List<Object> list(String key) {
		Object value = get(key);
		if (!(value instanceof List)) {
			value = new ArrayList<Object>();
			put(key, value);
		}
		return (List<Object>) value;
	}

	public void append(String key, Object... values) {
		list(key).addAll(Arrays.asList(values));
	}

	public void appendAll(String key, Collection<?> values) {
		if (values != null) list(key).addAll(values);
	}

	@SuppressWarnings("unchecked")
	public Map<String, Object> map(String key) {
		Object value = get(key);
		if (!(value instanceof Map)) {
			value = new LinkedHashMap<String, Object>();
			put(key, value);
		}
		return (Map<String, Object>) value;
	}

	/** Replaces the map entry with the same "id" as entry, or appends it. */
	public void replace(String key, Map<?, ?> entry) {
		List<Object> list = list(key);
		Object old = find(key, entry.get("id"));
		if (old != null) {
			list.set(list.indexOf(old), entry);
		} else {
			list.add(entry);
		}
	}

	/** Removes the entries equal to id or whose "id" is id; true when one was removed. */
	public boolean removeFrom(String key, Object id) {
		return list(key).removeIf(e -> e != null && (e.equals(id) || (e instanceof Map && id != null && id.equals(((Map<?, ?>) e).get("id")))));
	}

	public void removeAllFrom(String key, Collection<?> ids) {
		if (ids != null) {
			for (Object id : ids) removeFrom(key, id);
		}
	}

	/** The entry whose "id" (or itself) is id, or null. */
	public Object find(String key, Object id) {
		for (Object e : list(key)) {
			if (e != null && (e.equals(id) || (e instanceof Map && id != null && id.equals(((Map<?, ?>) e).get("id"))))) return e;
		}
		return null;
	}

	/** Empties every list. */
	public void clearLists() {
		for (Object value : values()) {
			if (value instanceof List) ((List<?>) value).clear();
		}
	}
}
