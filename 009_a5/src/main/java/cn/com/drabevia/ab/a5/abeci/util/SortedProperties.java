package cn.com.drabevia.ab.a5.abeci.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Set;
import java.util.TreeSet;

/**
 * Properties whose keys come back in sorted order, so a stored file lists them alphabetically.
 */
public class SortedProperties extends java.util.Properties {

	private static final long serialVersionUID = 1L;

	@Override
	public synchronized Enumeration<Object> keys() {
		return Collections.enumeration(new TreeSet<Object>(super.keySet()));
	}

	@Override
	public Set<Object> keySet() {
		return Collections.unmodifiableSet(new TreeSet<Object>(super.keySet()));
	}

	@Override
	public Set<java.util.Map.Entry<Object, Object>> entrySet() {
		Set<java.util.Map.Entry<Object, Object>> sorted = new TreeSet<java.util.Map.Entry<Object, Object>>(
				(a, b) -> String.valueOf(a.getKey()).compareTo(String.valueOf(b.getKey())));
		sorted.addAll(super.entrySet());
		return Collections.unmodifiableSet(sorted);
	}
}
