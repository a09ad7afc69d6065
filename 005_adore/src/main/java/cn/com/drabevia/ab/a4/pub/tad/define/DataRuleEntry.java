package cn.com.drabevia.ab.a4.pub.tad.define;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One data rule entry of a face: the logic flow at path and its argument mapping (target name to
 * source expression).
 */
public class DataRuleEntry {

	private String path;

	private final Map<String, String> mapping = new LinkedHashMap<String, String>();

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void addMapping(String target, String source) {
		mapping.put(target, source);
	}

	public Map<String, String> getMapping() {
		return mapping;
	}
}
