/*
 * Builds TreeNodeDelta objects from nested CSV and holds the static helpers that the tree deltas
 * share. parseTreeNode turns CSV into linked nodes, getPath gives a node's slash-separated index
 * path, and getTreeNodeByPath walks such a path down from the root. Paths are child positions, so
 * they shift whenever siblings are added or removed.
 */
package cn.com.drabevia.ab.delta;

import cn.com.drabevia.commons.csv.CsvUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A tree node is an Object[5]: [0] text, [1] image, [2] value, [3] parent node, [4] children array.
 */
public class TreeNodeDeltaFactory implements IDeltaFactory {
	
	public static final String TYPE = "tree_node";
	
	/**
	 * Recurses up through the parent links and finds each node among its siblings by identity. A
	 * root gives "", so the second child of the root's first child yields "/0/1". A node absent
	 * from its parent's children also yields "".
	 */
	public static String getPath(Object[] nodeObj) {
		if (!(nodeObj[3] instanceof Object[])) {
			return "";
		}
		Object[] parent = (Object[]) nodeObj[3];
		Object[] siblings = (Object[]) parent[4];
		if (siblings == null) {
			return "";
		}
		for (int i = 0; i < siblings.length; i++) {
			if (siblings[i] == nodeObj) {
				return new StringBuffer()
						.append(getPath(parent))
						.append('/')
						.append(i)
						.toString();
			}
		}
		return "";
	}
	
	public static Object[] getTreeNodeByPath(Object[] root, String path) {
		if (path == null) {
			return root;
		}
		// One leading and one trailing slash are stripped, so "/0/1/", "/0/1" and "0/1" select the
		// same node. Both "" and "/" select the root, while an empty segment, as in "0//1",
		// returns null.
		if (path.length() > 1 && path.charAt(path.length() - 1) == '/') {
			path = path.substring(0, path.length() - 1);
		}
		if (path.length() > 1 && path.charAt(0) == '/') {
			path = path.substring(1);
		}
		if (path.length() == 0) {
			return root;
		}
		Object[] walker = root;
		String[] indexes = path.split("/");
		for (int i = 0; i < indexes.length; i++) {
			if (walker == null) {
				return null;
			}
			String indexStr = indexes[i];
			if (indexStr.length() == 0) {
				return null;
			}
			// Non-numeric segments, negative or out-of-range indexes and missing children arrays
			// return null instead of throwing.
			try {
				int index = Integer.parseInt(indexStr);
				Object[] children = (Object[]) walker[4];
				if (children == null) {
					return null;
				}
				if (index < 0 || index >= children.length) {
					return null;
				}
				walker = (Object[]) children[index];
			}
			catch (NumberFormatException e) {
				return null;
			}
		}
		return walker;
	}
	
	/**
	 * Text with fewer than three fields gives null, and such children are skipped. Each parsed
	 * child gets its parent link set in [3].
	 */
	public static Object[] parseTreeNode(String csv) {
		String[] segs = CsvUtil.csvToStringArray(csv);
		if (segs.length < 3) {
			return null;
		}
		Object[] node = new Object[5];
		node[0] = segs[0];
		node[1] = segs[1];
		node[2] = segs[2];
		if (segs.length > 3) {
			List childrenList = new ArrayList();
			String[] childrenCsvs = CsvUtil.csvToStringArray(segs[3]);
			for (int i = 0; i < childrenCsvs.length; i++) {
				Object[] child = parseTreeNode(childrenCsvs[i]);
				if (child == null) {
					continue;
				}
				child[3] = node;
				childrenList.add(child);
			}
			node[4] = childrenList.toArray();
		}
		return node;
	}

	public IDelta createDelta(String componentId, String key, String valueDescription) {
		Object[] treeNode = parseTreeNode(valueDescription);
		return new TreeNodeDelta(componentId, key, treeNode);
	}
}
