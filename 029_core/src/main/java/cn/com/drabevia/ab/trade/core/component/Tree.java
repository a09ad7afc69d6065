/*
 * Reads a tree component's state from Trade properties and writes changes as deltas. Nodes are
 * found by path through TreeNodeDeltaFactory and wrapped in TreeNode objects, which carry their
 * own change methods. Selection, expansion level and checkbox state are kept in separate
 * properties, keyed by node path.
 */
package cn.com.drabevia.ab.trade.core.component;

import cn.com.drabevia.ab.delta.IntegerDelta;
import cn.com.drabevia.ab.delta.StringArrayDelta;
import cn.com.drabevia.ab.delta.StringDelta;
import cn.com.drabevia.ab.delta.TreeNodeDelta;
import cn.com.drabevia.ab.delta.TreeNodeDeltaFactory;
import cn.com.drabevia.ab.trade.core.Trade;
import cn.com.drabevia.ab.trade.core.component.common.Component;

/**
 * 界面树
 */
public class Tree extends Component {
	public Tree(Trade trade_, String name_) {
		super(trade_, name_);
	}

	/**
	 * 获得树指定路径节点
	 * 
	 * @param path 节点路径
	 * @return 节点
	 */
	public TreeNode getNode(String path) {
		Object[] root = (Object[]) this.trade.getProperty(name, "tree_root_node");
		// Returns null when the factory finds no node at the path.
		Object[] node = TreeNodeDeltaFactory.getTreeNodeByPath(root, path);
		if (node == null)
			return null;
		return new TreeNode(this, node);
	}

	/**
	 * 取根节点
	 * 
	 * @return 根节点
	 */
	public TreeNode getRootNode() {
		Object[] rootNodeObj = (Object[]) this.trade.getProperty(name, "tree_root_node");
		if (rootNodeObj == null) {
			// An empty five-slot node array is published as the root through a TreeNodeDelta, and
			// the returned node wraps that same array.
			rootNodeObj = new Object[5];
			this.trade.delta(new TreeNodeDelta(this.name, "tree_root_node", rootNodeObj));
		}
		return new TreeNode(this, rootNodeObj);
	}

	/**
	 * 获得点中节点
	 * 
	 * @return 节点，如果没点中返回null
	 */
	public TreeNode getSelectedNode() {
		// getSelectedNodePath already turns an empty path into null.
		String path = getSelectedNodePath();
		if (path == null || path.length() == 0)
			return null;
		return getNode(path);
	}

	/**
	 * 获得当前选中的树节点的路径
	 * 
	 * @return 当前选中的树节点的路径
	 */
	public String getSelectedNodePath() {
		String nodePath = (String) this.trade.getProperty(name, "selected_node_path");
		// An empty stored path is reported as null, meaning nothing is selected.
		if (nodePath != null && nodePath.length() == 0)
			nodePath = null;
		return nodePath;
	}

	/**
	 * 选中指定路径的树节点
	 * 
	 * @param nodePath 树节点路径
	 */
	public void setSelectedNodePath(String nodePath) {
		this.trade.delta(new StringDelta(this.name, "selected_node_path", nodePath));
	}

	/****************************************************************************************** Tree组件API ***************************************************************************************************************************************************************************************************************************************************************/

	/**
	 * 展开所有节点
	 */
	public void expandAll() {
		command("expandAll");
	}

	/**
	 * 展开到指定层级节点
	 * 
	 * @param level 展开层
	 */
	public void expandToLevel(int level) {
		// The level is sent as a string argument of the expandToLevel command.
		command("expandToLevel", Integer.toString(level));
	}

	/**
	 * 默认展开层数
	 * 
	 * @param level 展开层数
	 */
	public void setExpandLevel(int level) {
		// getExpandLevel reads this value back, or returns -1 when it was never set.
		this.trade.delta(new IntegerDelta(this.name, "tree_expand_level", level));
	}

	/**
	 * 获取默认展开层数，未设置时返回-1
	 * 
	 * @return 展开层数
	 */
	public int getExpandLevel() {
		Integer level = (Integer) this.trade.getProperty(name, "tree_expand_level");
		if (level != null) {
			return level;
		}
		return -1;
	}

	/**
	 * checkbox树专用取所有选中节点路径
	 * 
	 * @return 路径集合
	 */
	public String[] getCheckedNodePaths() {
		String[] nodePaths = (String[]) this.trade.getProperty(name, "tree_check_node");
		// Never returns null: an unset property yields an empty array.
		if (nodePaths == null) {
			nodePaths = new String[]{};
		}
		return nodePaths;
	}

	/**
	 * checkbox树专用设置所有选中节点路径
	 * 
	 * @param nodePaths 路径集合
	 */
	public void setCheckedNodePaths(String[] nodePaths) {
		this.trade.delta(new StringArrayDelta(this.name, "tree_check_node", nodePaths));
	}

	/**
	 * checkbox树专用取所有选中树叶路径
	 * 
	 * @return 树叶路径
	 */
	public String[] getCheckedLeafNodePaths() {
		String[] nodePaths = (String[]) this.trade.getProperty(name, "tree_check_leaf_node");
		if (nodePaths == null) {
			nodePaths = new String[]{};
		}
		return nodePaths;
	}

	/**
	 * checkbox树专用取所有选中节点
	 * 
	 * @return 选中节点
	 */
	public TreeNode[] getCheckedNodes() {
		String[] nodePaths = getCheckedNodePaths();
		// Builds one TreeNode per checked path, in the same order. An entry is null where getNode
		// finds no node at that path.
		TreeNode[] nodes = new TreeNode[nodePaths.length];
		for (int i = 0; i < nodes.length; i++) {
			nodes[i] = getNode(nodePaths[i]);
		}
		return nodes;
	}

	/**
	 * checkbox树专用取所有选中树叶
	 * 
	 * @return 树叶
	 */
	public TreeNode[] getCheckedLeafNodes() {
		// Works like getCheckedNodes but over the leaf paths, so entries may be null in the same
		// way.
		String[] nodePaths = getCheckedLeafNodePaths();
		TreeNode[] nodes = new TreeNode[nodePaths.length];
		for (int i = 0; i < nodes.length; i++) {
			nodes[i] = getNode(nodePaths[i]);
		}
		return nodes;
	}

}
