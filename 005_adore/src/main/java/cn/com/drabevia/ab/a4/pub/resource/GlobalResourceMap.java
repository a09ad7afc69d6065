package cn.com.drabevia.ab.a4.pub.resource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The server's list of resources: each file path (relative, "/" separated) with its stamp, under a
 * version that changes whenever the list does.
 */
public class GlobalResourceMap {

	private final String version;

	private final Map<String, String> stamps;

	public GlobalResourceMap(String version, Map<String, String> stamps) {
		this.version = version;
		this.stamps = Collections.unmodifiableMap(new TreeMap<String, String>(stamps));
	}

	public String getVersion() {
		return version;
	}

	/**
	 * The stamp of a file, or null when the server holds no such file.
	 */
	public String getStamp(String path) {
		return stamps.get(path);
	}

	/**
	 * The paths of the direct children of a folder; null when the path is a file, an empty list
	 * when nothing lies under it.
	 */
	public List<String> listPathChildren(String path) {
		if (stamps.containsKey(path)) {
			return null;
		}
		String prefix = path.endsWith("/") ? path : path + "/";
		List<String> children = new ArrayList<String>();
		for (String p : stamps.keySet()) {
			if (p.startsWith(prefix)) {
				int slash = p.indexOf('/', prefix.length());
				String child = slash == -1 ? p : p.substring(0, slash);
				if (!children.contains(child)) {
					children.add(child);
				}
			}
		}
		return children;
	}
}
