/*
 * Detaches the tree node at an index path, together with its subtree, from its parent. Its value
 * description is the bare path.
 */
package cn.com.drabevia.ab.delta;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 组件：树
 * 类型：tree_node_remove
 */
public class TreeNodeRemoveDelta extends AbstractDelta {
	
	private String path;
	
	public TreeNodeRemoveDelta(String componentId, String key, String path) {
		super(componentId, key);
		this.path = path;
	}

	public boolean canAssimilate(IDelta another) {
		return false;
	}

	@Override
	public String getType() {
		return TreeNodeRemoveDeltaFactory.TYPE;
	}

	public String getValueDescription() {
		return path;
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
		// The node's parent link is cleared first. A node with no parent, such as the root, is
		// then left in place. Otherwise the node is removed from a copied sibling list by equals,
		// which for arrays means identity, and the parent receives the new array.
		Object[] parent = (Object[]) node[3];
		node[3] = null;
		if (parent == null) {
			return;
		}
		List siblingsList = new ArrayList(Arrays.asList(
				(Object[]) parent[4]));
		siblingsList.remove(node);
		parent[4] = siblingsList.toArray();
	}
}
