/*
 * Splits the four-field CSV from TreeNodeModifyDelta.getValueDescription into path, text, image
 * and value to rebuild that delta.
 */
package cn.com.drabevia.ab.delta;

import cn.com.drabevia.commons.csv.CsvUtil;

public class TreeNodeModifyDeltaFactory implements IDeltaFactory {
	
	public static final String TYPE = "tree_node_modify";

	public IDelta createDelta(String componentId, String key, String valueDescription) {
		String[] segs = CsvUtil.csvToStringArray(valueDescription);
		return new TreeNodeModifyDelta(componentId, key, 
				segs[0], segs[1], segs[2], segs[3]);
	}
}
