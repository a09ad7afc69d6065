/*
 * Colors one tree node found by index path by turning its text slot into a String[] of text,
 * foreground and background. It serializes as a three-field CSV of path, foreground and
 * background.
 */
package cn.com.drabevia.ab.delta;

import cn.com.drabevia.commons.csv.CsvUtil;

import java.util.Map;

/**
 * 组件：树
 * 类型：tree_node_set_color
 */
public class TreeNodeSetColorDelta extends AbstractDelta {
	
	private String path;
	private String foreground;
	private String background;
	
	public TreeNodeSetColorDelta(String componentId, String key, String path, String foreground, String background) {
		super(componentId, key);
		this.path = path;
		this.foreground = foreground;
		this.background = background;
	}

	public boolean canAssimilate(IDelta another) {
		return false;
	}

	@Override
	public String getType() {
		return TreeNodeSetColorDeltaFactory.TYPE;
	}

	public String getValueDescription() {
		return CsvUtil.stringArrayToCsv(new String[] { path, foreground, background });
	}
	
	public void merge(Map componentData) {
		Object[] root = (Object[]) componentData.get(key);
		if (root == null) {
			root = new Object[5];
			componentData.put(key, root);
		}
		Object[] node = TreeNodeDeltaFactory.getTreeNodeByPath(root, path);
		if (node == null) {
			return;
		}
		String text;
		// A node that is already colored holds a String[] in [0], and its first element is taken
		// as the text. Repeated calls therefore replace the colors instead of nesting arrays.
		if (node[0] instanceof String[]) {
			text = ((String[]) node[0])[0];
		}
		else {
			text = (String) node[0];
		}
		node[0] = new String[] { text, foreground, background };
	}
}
