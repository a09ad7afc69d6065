/*
 * Overwrites the text, image and value of one existing tree node found by index path. It
 * serializes as a four-field CSV of path, text, image and value.
 */
package cn.com.drabevia.ab.delta;

import cn.com.drabevia.commons.csv.CsvUtil;

import java.util.Map;

/**
 * 组件：树
 * 类型：tree_node_modify
 */
public class TreeNodeModifyDelta extends AbstractDelta {
	
	private String path;
	private String text;
	private String image;
	private String value;
	
	public TreeNodeModifyDelta(String componentId, String key,
			String path, String text, String image, String value) {
		super(componentId, key);
		this.path = path;
		this.text = text;
		this.image = image;
		this.value = value;
	}

	public boolean canAssimilate(IDelta another) {
		return false;
	}

	@Override
	public String getType() {
		return TreeNodeModifyDeltaFactory.TYPE;
	}

	public String getValueDescription() {
		return CsvUtil.stringArrayToCsv(new String[] {
				path, text, image, value});
	}
	
	public void merge(Map componentData) {
		Object[] root = (Object[]) componentData.get(key);
		if (root == null) {
			root = new Object[5];
			componentData.put(key, root);
		}
		// An unresolved path leaves the tree unchanged. Writing a plain String into [0] also drops
		// any colors that TreeNodeSetColorDelta stored there.
		Object[] node = TreeNodeDeltaFactory.getTreeNodeByPath(root, path);
		if (node == null) {
			return;
		}
		node[0] = text;
		node[1] = image;
		node[2] = value;
	}
}
