package cn.com.drabevia.ab.a4.pub.data.ade;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An atomic data entry (ADE): a named data item with its caption and its categories of
 * attributes.
 */
public class AtomicDataEntry {

	private final String name;

	private final String caption;

	private final Map<String, Category> categoryMap = new LinkedHashMap<String, Category>();

	public AtomicDataEntry(String name, String caption) {
		this.name = name;
		this.caption = caption;
	}

	public String getName() {
		return name;
	}

	public String getCaption() {
		return caption;
	}

	public Map<String, Category> getCategoryMap() {
		return categoryMap;
	}
}
