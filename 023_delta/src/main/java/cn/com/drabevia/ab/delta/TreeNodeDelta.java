/*
 * Replaces the whole tree under the delta's key with one root node, and writes that tree as nested
 * CSV that TreeNodeDeltaFactory.parseTreeNode reads back. Because merge overwrites everything,
 * canAssimilate returns whatever isCompatible reports.
 */
package cn.com.drabevia.ab.delta;

import cn.com.drabevia.commons.csv.CsvUtil;

import java.util.Map;

/**
 * 组件：树
 * 类型：tree_node
 */
public class TreeNodeDelta extends AbstractDelta {
	
	private Object[] rootNode;
	
	public TreeNodeDelta(String componentId, String key, Object[] rootNode) {
		super(componentId, key);
		this.rootNode = rootNode;
	}

	public boolean canAssimilate(IDelta another) {
		return isCompatible(another);
	}

	@Override
	public String getType() {
		return TreeNodeDeltaFactory.TYPE;
	}

	public String getValueDescription() {
		return nodeToCsv(rootNode);
	}

	/**
	 * A childless node becomes three fields: text, image and value. Otherwise a fourth field holds
	 * each child's own CSV, joined into one CSV string, recursing depth first. Parent links in [3]
	 * are not written, because parseTreeNode restores them.
	 */
	private String nodeToCsv(Object[] node) {
		Object[] children = (Object[]) node[4];
		if (children == null || children.length <= 0) {
			return CsvUtil.stringArrayToCsv(new String[] {
					(String) node[0],
					(String) node[1],
					(String) node[2]});
		}
		String[] childrenCsvArray = new String[children.length];
		for (int i = 0; i < children.length; i++) {
			childrenCsvArray[i] = nodeToCsv((Object[]) children[i]);
		}
		String childrenCsv = CsvUtil.stringArrayToCsv(childrenCsvArray);
		return CsvUtil.stringArrayToCsv(new String[] {
				(String) node[0],
				(String) node[1],
				(String) node[2],
				childrenCsv});
	}
	
	public void merge(Map componentData) {
		componentData.put(key, rootNode);
	}
}
