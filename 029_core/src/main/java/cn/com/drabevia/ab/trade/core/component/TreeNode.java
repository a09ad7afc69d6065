/*
 * Wraps one node array of a Tree. Each change becomes a delta addressed by the tree name, the
 * tree_root_node property and this node's path, and it is sent through the tree's Trade. Reads
 * come straight from the wrapped array. setImage, setText, setValue and setColor also update that
 * array, while addChild and remove only send deltas. Two wrappers are equal only when they share
 * the same array instance.
 */
package cn.com.drabevia.ab.trade.core.component;

import cn.com.drabevia.ab.delta.IDelta;
import cn.com.drabevia.ab.delta.TreeNodeAddDelta;
import cn.com.drabevia.ab.delta.TreeNodeDeltaFactory;
import cn.com.drabevia.ab.delta.TreeNodeModifyDelta;
import cn.com.drabevia.ab.delta.TreeNodeRemoveDelta;
import cn.com.drabevia.ab.delta.TreeNodeSetColorDelta;
import cn.com.drabevia.ab.trade.core.exception.ChildDepthException;

/**
 * 树节点，nodeObject各位置依次为：显示信息(文本或[文本,前景色,背景色])、图标、value、父节点、子节点
 */
public class TreeNode {

	private Object[] nodeObject;
	private Tree tree;

	/**
	 * Package-private, so outside code gets nodes from Tree and TreeNode methods.
	 */
	TreeNode(Tree tree, Object[] nodeObject) {
		this.tree = tree;
		this.nodeObject = nodeObject;
	}

	/**
	 * 在此节点下添加子节点
	 * 
	 * @param index 添加后的位置，从0开始,小于0添加到末尾
	 * @param text 添加节点显示信息
	 * @param image null为无图标
	 * @param value 添加节点的value属性
	 * @return 添加后的节点
	 * @throws ChildDepthException 树层数超过最大限制
	 */
	public TreeNode addChild(int index, String text, String image, String value) throws ChildDepthException {
		// Refuses to add under a node whose path already splits into 10 or more parts on '/'.
		// getChild separately rejects a child whose path has more than 10 parts.
		if (getPath().split("/").length >= 10) {
			throw new ChildDepthException("树节点层数超过最大限制");
		}
		IDelta delta = new TreeNodeAddDelta(tree.getName(), "tree_root_node", getPath(), index, text, image, value);
		tree.getTrade().delta(delta);
		// Returns what getChild finds in this wrapper's children slot after the delta is sent; an
		// index below 0 means the last child.
		return getChild(index);
	}

	/**
	 * 在此节点下添加子节点
	 * 
	 * @param text 添加节点显示信息
	 * @param image null为无图标
	 * @param value 添加节点的value属性
	 * @return 添加后的节点
	 * @throws ChildDepthException 树层数超过最大限制
	 */
	public TreeNode addChild(String text, String image, String value) throws ChildDepthException {
		return addChild(-1, text, image, value);
	}

	@Override
	public boolean equals(Object obj) {
		// Compares the wrapped arrays by identity, matching hashCode, which uses the array's
		// identity hash.
		if (obj instanceof TreeNode) {
			if (nodeObject == ((TreeNode) obj).nodeObject)
				return true;
			else
				return false;
		} else {
			return false;
		}
	}

	public String getBackground() {
		// Colours exist only when slot 0 holds a String[]; index 2 is the background and index 1
		// the foreground.
		if (nodeObject[0] instanceof String[])
			return ((String[]) nodeObject[0])[2];
		return null;
	}

	/**
	 * 获取某一子节点
	 * 
	 * @param index 子节点位置，小于0取最后一个
	 * @return 子节点，不存在时返回null
	 * @throws ChildDepthException 树层数超过最大限制
	 */
	public TreeNode getChild(int index) throws ChildDepthException {
		Object[] childrenObjs = (Object[]) nodeObject[4];
		if (childrenObjs == null || childrenObjs.length == 0)
			return null;

		if (index < 0) {
			index = childrenObjs.length - 1;
		}
		if (index >= childrenObjs.length)
			return null;

		TreeNode treeNode = new TreeNode(this.tree, (Object[]) childrenObjs[index]);
		if(treeNode != null){
			// Throws ChildDepthException when the child's path splits into more than 10 parts on
			// '/'.
			if(treeNode.getPath().split("/").length > 10){
				throw new ChildDepthException("树节点层数超过最大限制");
			}
		}
		return treeNode;
	}

	/**
	 * 获取此节点下所有子节点
	 * 
	 * @return 子节点集合
	 */
	public TreeNode[] getChildren() {
		// Unlike getChild, this makes no depth check; a null children slot gives an empty array.
		Object[] childrenObjs = (Object[]) nodeObject[4];
		if (childrenObjs == null)
			return new TreeNode[0];

		TreeNode[] result = new TreeNode[childrenObjs.length];
		for (int i = 0; i < childrenObjs.length; i++) {
			result[i] = new TreeNode(this.tree, (Object[]) childrenObjs[i]);
		}

		return result;
	}

	public String getForeground() {
		if (nodeObject[0] instanceof String[])
			return ((String[]) nodeObject[0])[1];
		return null;
	}

	/**
	 * 取节点图标
	 * 
	 * @return null 无图标
	 */
	public String getImage() {
		return (String) nodeObject[1];
	}

	/**
	 * 取父节点
	 * 
	 * @return 如果没父节点或是根节点返回null
	 */
	public TreeNode getParent() {
		if (!(nodeObject[3] instanceof Object[]))
			return null;

		return new TreeNode(tree, (Object[]) nodeObject[3]);
	}

	public String getPath() {
		// TreeNodeDeltaFactory computes the path from the node array, and every delta uses it to
		// address this node.
		return TreeNodeDeltaFactory.getPath(nodeObject);
	}

	/**
	 * 取节点显示信息
	 * 
	 * @return 显示信息
	 */
	public String getText() {
		// Handles both forms of slot 0; anything else, such as the empty slot of a newly created
		// root, gives null.
		if (nodeObject[0] instanceof String)
			return (String) nodeObject[0];
		else if (nodeObject[0] instanceof String[])
			return ((String[]) nodeObject[0])[0];
		else
			return null;
	}

	public Tree getTree() {
		return tree;
	}

	/**
	 * 取节点value属性
	 * 
	 * @return value属性
	 */
	public String getValue() {
		return (String) nodeObject[2];
	}

	@Override
	public int hashCode() {
		return nodeObject.hashCode();
	}

	/**
	 * 修改节点信息
	 * 
	 * @param text 显示信息
	 * @param image null为无图标
	 * @param value 节点value属性
	 */
	public void modify(String text, String image, String value) {
		// The colours are read before the delta is sent, because setColor must reapply the values
		// the node had before the change.
		String foreground = getForeground();
		String background = getBackground();
		IDelta delta = new TreeNodeModifyDelta(tree.getName(), "tree_root_node", getPath(), text, image, value);
		tree.getTrade().delta(delta);
		setColor(foreground, background);// 修改信息后，恢复前景、背景色
	}

	/**
	 * 删除此节点
	 */
	public void remove() {
		// Only sends the delta; this wrapper keeps its array and still answers reads.
		IDelta delta = new TreeNodeRemoveDelta(tree.getName(), "tree_root_node", getPath());
		tree.getTrade().delta(delta);
	}

	public void setBackground(String background) {
		setColor(getForeground(), background);
	}

	/**
	 * 同时设置前景、背景色
	 * 
	 * @param foreground color string
	 * @param background color string
	 */
	public void setColor(String foreground, String background) {
		// Sends the colour delta, then stores the text and colours as a String[] in slot 0.
		// getText is read before the slot is replaced.
		IDelta delta = new TreeNodeSetColorDelta(tree.getName(), "tree_root_node", getPath(), foreground, background);
		tree.getTrade().delta(delta);
		nodeObject[0] = new String[]{getText(), foreground, background};
	}

	public void setForeground(String foreground) {
		setColor(foreground, getBackground());
	}

	/**
	 * 重设节点图片
	 * 
	 * @param image 图标
	 */
	public void setImage(String image) {
		String foreground = getForeground();
		String background = getBackground();
		// The modify delta carries text, image and value together, so the current text and value
		// are sent again with the new image.
		IDelta delta = new TreeNodeModifyDelta(tree.getName(), "tree_root_node", getPath(), getText(), image, getValue());
		tree.getTrade().delta(delta);
		nodeObject[1] = image;
		setColor(foreground, background);// 修改信息后，恢复前景、背景色
	}

	public void setText(String text) {
		String foreground = getForeground();
		String background = getBackground();
		IDelta delta = new TreeNodeModifyDelta(tree.getName(), "tree_root_node", getPath(), text, getImage(), getValue());
		tree.getTrade().delta(delta);
		// Slot 0 takes the new plain text before setColor, which wraps it again with the saved
		// colours.
		nodeObject[0] = text;
		setColor(foreground, background);// 修改信息后，恢复前景、背景色
	}

	/**
	 * 设节点value属性
	 * 
	 * @param value value属性
	 */
	public void setValue(String value) {
		String foreground = getForeground();
		String background = getBackground();
		// Resends the current text and image with the new value, then stores the value in slot 2.
		IDelta delta = new TreeNodeModifyDelta(tree.getName(), "tree_root_node", getPath(), getText(), getImage(), value);
		tree.getTrade().delta(delta);
		nodeObject[2] = value;
		setColor(foreground, background);// 修改信息后，恢复颜色
	}
}
