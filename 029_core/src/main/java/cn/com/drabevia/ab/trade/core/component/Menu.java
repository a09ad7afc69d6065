/*
 * Serves a menu whose tree lives in the trade property "menu_root_node" as nested Object[] nodes.
 * They are indexed as MenuItem reads them: 0 text, 1 image, 2 value, 3 parent, 4 children. getNode
 * and getRootNode wrap nodes in MenuItem, and the user's selection is read from
 * "menu_selected_node" with the same indices.
 */
package cn.com.drabevia.ab.trade.core.component;

import cn.com.drabevia.ab.delta.TreeNodeDelta;
import cn.com.drabevia.ab.delta.TreeNodeDeltaFactory;
import cn.com.drabevia.ab.trade.core.Trade;
import cn.com.drabevia.ab.trade.core.component.common.Component;

/**
 * 菜单组件服务类
 */
public class Menu extends Component {

	/**
	 * 构造菜单服务类
	 * @param trade 交易实例
	 * @param name 组件名称
	 */
	public Menu(Trade trade, String name) {
		super(trade, name);
	}

	/**
	 * 使指定路径的菜单项变为不可用状态（变成灰色）
	 * @param path 菜单项路径
	 */
	void disableItem(String path) {
		command("disableItem", path);
	}

	/**
	 * 根据路径查找指定菜单项
	 * @param path 以“/”分隔的菜单项路径
	 * @return 指定菜单项
	 */
	public MenuItem getNode(String path) {
		// getNode returns null when the path matches no node.
		Object[] root = (Object[]) trade.getProperty(name, "menu_root_node");
		Object[] node = TreeNodeDeltaFactory.getTreeNodeByPath(root, path);
		if (node == null) {
			return null;
		}
		return new MenuItem(this, node);
	}
	
	/**
	 * 获取菜单根节点
	 * @return 根节点的菜单项
	 */
	public MenuItem getRootNode() {
		Object[] rootNodeObj = (Object[]) trade.getProperty(name, "menu_root_node");
		if (rootNodeObj == null) {
			// Creates an empty five-slot root and stores it with a TreeNodeDelta, so later child
			// additions have a root to target.
			rootNodeObj = new Object[5];
			trade.delta(new TreeNodeDelta(name, "menu_root_node", rootNodeObj));
		}
		return new MenuItem(this, rootNodeObj);
	}

	/**
	 * Returns the stored node as is. The three selection getters index it directly, so they expect
	 * a selection to have been stored.
	 */
	private Object[] getSelectedNode() {
		return (Object[]) trade.getProperty(name, "menu_selected_node");
	}

	/**
	 * 获取用户当前选择的菜单项图标外观
	 * 
	 * @return 当前选择的菜单项图标外观
	 */
	public String getSelectedNodeImage() {
		return (String) getSelectedNode()[1];
	}

	/**
	 * 获取用户当前选择的菜单项文本
	 * 
	 * @return 当前选择的菜单项文本
	 */
	public String getSelectedNodeText() {
		return (String) getSelectedNode()[0];
	}

	/**
	 * 获取用户当前选择的菜单项值
	 * 
	 * @return 当前选择的菜单项值
	 */
	public String getSelectedNodeValue() {
		return (String) getSelectedNode()[2];
	}

	/**
	 * 显示该组件
	 */
	public void show() {
		command("show");
	}
}
