package cn.com.drabevia.ab.a5.runtime.packagejson;

import java.util.Map;

/**
 * A namespace document: the mapping from names outside to model names.
 */
public class NameSpaceBean {

	private Map<String, String> mapping;

	public Map<String, String> getMapping() {
		return mapping;
	}
}
