package cn.com.drabevia.ab.a5.runtime.lfc;

import java.util.HashMap;
import java.util.Map;

/** A logic flow node that calls another logic flow (by path), with its path mappings. */
public class LfcComponentElement extends ComponentElement {

	private String path;
	private Map<String, String> mappings = new HashMap<String, String>();

	/** The lfcPath: the flow the node runs. */
	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void addMapping(String target, String source) {
		mappings.put(target, source);
	}
}
