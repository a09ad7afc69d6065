/*
 * Inserts a new leaf node into a tree of Object[5] nodes stored under the delta's key, finding the
 * parent through TreeNodeDeltaFactory.getTreeNodeByPath. It serializes as a five-field CSV of
 * parent path, index, text, image and value.
 */
package cn.com.drabevia.ab.delta;

import cn.com.drabevia.commons.csv.CsvUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 组件：树
 * 类型：tree_node_add
 */
public class TreeNodeAddDelta extends AbstractDelta {
	
	private String parentPath;
	private int index;
	private String text;
	private String image;
	private String value;

	public TreeNodeAddDelta(
			String componentId, String key, String parentPath, 
			int index, String text, String image, String value) {
		super(componentId, key);
		this.parentPath = parentPath;
		this.index = index;
		this.text = text;
		this.image = image;
		this.value = value;
	}

	public boolean canAssimilate(IDelta another) {
		return false;
	}

	@Override
	public String getType() {
		return TreeNodeAddDeltaFactory.TYPE;
	}

	public String getValueDescription() {
		return CsvUtil.stringArrayToCsv(new String[] {
				parentPath, Integer.toString(index), text, image, value});
	}
	
	public void merge(Map componentData) {
		// A missing tree is stored as an empty root first, so a null or empty parentPath adds the
		// node under that root, while any deeper path resolves to null.
		Object[] root = (Object[]) componentData.get(key);
		if (root == null) {
			root = new Object[5];
			componentData.put(key, root);
		}
		Object[] parent = TreeNodeDeltaFactory.getTreeNodeByPath(root, parentPath);
		if (parent == null) {
			return;
		}
		Object[] siblings = (Object[]) parent[4];
		if (siblings == null) {
			siblings = new Object[0];
			parent[4] = siblings;
		}
		// The parent receives a new children array rather than the old one edited in place. A
		// negative index appends the node; an index above the child count makes ArrayList.add
		// throw IndexOutOfBoundsException.
		List list = new ArrayList(Arrays.asList(siblings));
		Object[] child;
		child = new Object[5];
		child[0] = text;
		child[1] = image;
		child[2] = value;
		child[3] = parent;
		if (index >= 0) {
			list.add(index, child);
		}
		else {
			list.add(child);
		}
		parent[4] = list.toArray();
	}
}
