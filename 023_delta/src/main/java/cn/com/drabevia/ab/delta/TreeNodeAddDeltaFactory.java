/*
 * Parses the five-field CSV from TreeNodeAddDelta.getValueDescription back into a delta; a
 * non-integer second field makes Integer.parseInt throw NumberFormatException.
 */
package cn.com.drabevia.ab.delta;

import cn.com.drabevia.commons.csv.CsvUtil;

public class TreeNodeAddDeltaFactory implements IDeltaFactory {
	
	public static final String TYPE = "tree_node_add";

	public IDelta createDelta(String componentId, String key, String valueDescription) {
		String[] segs = CsvUtil.csvToStringArray(valueDescription);
		return new TreeNodeAddDelta(componentId, key, 
				segs[0], Integer.parseInt(segs[1]), segs[2], segs[3], segs[4]);
	}
}
