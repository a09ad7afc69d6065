package cn.com.drabevia.ab.trade.core.component;

import cn.com.drabevia.ab.delta.IDelta;
import cn.com.drabevia.ab.delta.TreeNodeAddDelta;
import cn.com.drabevia.ab.delta.TreeNodeDeltaFactory;
import cn.com.drabevia.ab.delta.TreeNodeRemoveDelta;
import cn.com.drabevia.ab.trade.core.exception.ChildDepthException;

/**
 * 菜单项
 */
public class MenuItem {
	/**
	 * Shared node array from the trade properties; this item only reads it and never copies it.
	 */
	private Object[] nodeObject;
	private Menu menu;
	
	/**
	 * 构造给定菜单的节点对象的菜单项
	 * @param menu 菜单组件
	 * @param nodeObject 节点对象
	 */
	public MenuItem(Menu menu, Object[] nodeObject) {
		this.menu = menu;
		this.nodeObject = nodeObject;
	}
	
	/**
	 * 给当前菜单项添加一个子菜单项
	 * @param index 子菜单项所在位置。为0到当前子菜单项个数（包括）之间的任意自然数，为0表示第一位，为子菜单项个数表示放在最后
	 * @param text 菜单项显示文本
	 * @param image 菜单项的图标外观
	 * @param value 菜单项的值
	 * @return 子菜单项
	 * @throws ChildDepthException 菜单节点层数超过最大限制
	 */
	public MenuItem addChild(int index, String text, String image, String value) 
			throws ChildDepthException {
		if (this.getPath() != null && this.getPath().split("/").length >= 10) {
			throw new ChildDepthException("菜单节点层数超过最大限制");
		}
		// The add is applied through a delta against the path of this node, so the child is read
		// back from the updated tree.
		IDelta delta = new TreeNodeAddDelta(menu.getName(), 
				"menu_root_node", this.getPath(), index, text, image, value);
		menu.getTrade().delta(delta);
		// An index of -1 becomes "last child" in getChild, which matches an append.
		return getChild(index);
	}

	/**
	 * 给当前菜单项末尾添加一个子菜单项
	 * @param text 菜单项显示文本
	 * @param image 菜单项的图标外观
	 * @param value 菜单项的值
	 * @return 子菜单项
	 * @throws ChildDepthException 菜单节点层数超过最大限制
	 */
	public MenuItem addChild(String text, String image, String value) 
			throws ChildDepthException{
		return addChild(-1, text, image, value);
	}

	/**
	 * 删除当前菜单项
	 */
	public void remove(){
		IDelta delta = new TreeNodeRemoveDelta(menu.getName(), 
				"menu_root_node", getPath());
		menu.getTrade().delta(delta);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof MenuItem) {
			// Identity comparison: two items are equal only when they wrap the same node array.
			if (nodeObject == ((MenuItem) obj).nodeObject) {
				return true;
			}else {
				return false;
			}
		}else {
			return false;
		}
	}
	
	/**
	 * 获取当前菜单项的子菜单项
	 * @param index 子菜单项序号，为0到当前子菜单项个数（不包括）之间的任意自然数，
	 *  负数表示最后一个子菜单项
	 * @return 子菜单项，如果index指定为0到子菜单项个数之间的任意自然数，返回子菜单项；
	 * 如果index不小于当前子菜单项个数或没有子菜单项，返回null
	 * @throws ChildDepthException 菜单节点层数超过最大限制
	 */
	public MenuItem getChild(int index) throws ChildDepthException {
		// Slot 4 holds the children array; it may be null for a leaf.
		Object[] childrenObjs = (Object[]) nodeObject[4];
		if (childrenObjs == null || childrenObjs.length == 0) {
			return null;
		}
		if (index < 0) {
			index = childrenObjs.length - 1;
		}
		if (index >= childrenObjs.length) {
			return null;
		}
		MenuItem mi = new MenuItem(menu, (Object[]) childrenObjs[index]);
		// A path with more than ten "/"-separated segments is rejected, which limits the menu
		// depth.
		if (mi.getPath() != null && mi.getPath().split("/").length > 10) {
			throw new ChildDepthException("菜单节点层数超过最大限制");
		}else {
			return mi;
		}
	}

	/**
	 * 获取当前菜单项的所有子菜单项
	 * @return 子菜单项数组
	 */
	public MenuItem[] getChildren() {
		// Unlike getChild, no depth check is done here.
		Object[] childrenObjs = (Object[]) nodeObject[4];
		if (childrenObjs == null) {
			return new MenuItem[0];
		}
		MenuItem[] result = new MenuItem[childrenObjs.length];
		for (int i = 0; i < childrenObjs.length; i++) {
			result[i] = new MenuItem(menu, (Object[]) childrenObjs[i]);
		}
		return result;
	}

	/**
	 * 获取当前菜单项的图标外观
	 * @return 图标外观
	 */
	public String getImage() {
		return (String) nodeObject[1];
	}

	/**
	 * 获取当前菜单项的父菜单项
	 * @return 父菜单项，没有时返回null
	 */
	public MenuItem getParent() {
		// Slot 3 holds the parent; the root has none.
		if (!(nodeObject[3] instanceof Object[])) {
			return null;
		}
		return new MenuItem(menu, (Object[]) nodeObject[3]);
	}

	/**
	 * 获取当前菜单项的路径
	 * @return 当前菜单项的路径，以“/”分隔
	 */
	public String getPath() {
		return TreeNodeDeltaFactory.getPath(nodeObject);
	}

	/**
	 * 获取当前菜单项的显示文本
	 * @return 当前菜单项的显示文本
	 */
	public String getText() {
		return (String) nodeObject[0];
	}

	/**
	 * 获取当前菜单项的值
	 * @return 当前菜单项的值
	 */
	public String getValue() {
		return (String) nodeObject[2];
	}

	@Override
	public int hashCode() {
		// Consistent with equals: both use the identity of the node array.
		return nodeObject.hashCode();
	}
}
