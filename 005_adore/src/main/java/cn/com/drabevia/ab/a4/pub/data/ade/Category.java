package cn.com.drabevia.ab.a4.pub.data.ade;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One category ("UI", ...) of an atomic data entry: its attributes by key.
 */
public class Category {

	private final String name;

	private final Map<String, String> attributes = new LinkedHashMap<String, String>();

	public Category(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getAttribute(String key) {
		return attributes.get(key);
	}

	public void setAttribute(String key, String value) {
		attributes.put(key, value);
	}

	public Map<String, String> getAttributeMap() {
		return Collections.unmodifiableMap(attributes);
	}
}
