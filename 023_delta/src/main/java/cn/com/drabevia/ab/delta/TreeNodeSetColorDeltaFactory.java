/*
 * Reads path, foreground and background from the three-field CSV that
 * TreeNodeSetColorDelta.getValueDescription writes, and builds that delta from them.
 */
package cn.com.drabevia.ab.delta;

import cn.com.drabevia.commons.csv.CsvUtil;

public class TreeNodeSetColorDeltaFactory implements IDeltaFactory {
	
	public static final String TYPE = "tree_node_set_color";

	public IDelta createDelta(String componentId, String key, String valueDescription) {
		String[] segs = CsvUtil.csvToStringArray(valueDescription);
		return new TreeNodeSetColorDelta(componentId, key, 
				segs[0], segs[1], segs[2]);
	}
}
