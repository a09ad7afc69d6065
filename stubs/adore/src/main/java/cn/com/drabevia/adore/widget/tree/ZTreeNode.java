/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A node of a ZTree: id, name, code, value, its parent and children, checked and selected state.
 * Its info is [id, parent id, name, code, value]; its path is the names from the top, joined by "/".
 */
public class ZTreeNode {
	private final String uid;
	private final String id;
	private String name;
	private String code;
	private String value;
	ZTreeNode parent;
	final List<ZTreeNode> children = new ArrayList<ZTreeNode>();
	boolean checked;
	boolean expanded;

	ZTreeNode(String uid, String id, String name, String code, String value) {
		this.uid = uid;
		this.id = id;
		this.name = name;
		this.code = code;
		this.value = value;
	}

	public String getUid() {
		return uid;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getText() {
		return name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public ZTreeNode getParent() {
		return parent;
	}

	public boolean isRootNode() {
		return parent == null;
	}

	public boolean isLeaf() {
		return parent != null && children.isEmpty();
	}

	public boolean isChecked() {
		return checked;
	}

	public String getPath() {
		if (parent == null) return "";
		return parent.getPath() + "/" + name;
	}

	public List<String> getTreeNodeInfo() {
		return Arrays.asList(id, parent == null ? null : parent.getId(), name, code, value);
	}

	/** The infos of every node below this one. */
	public List<List<String>> getChildrenTreeNodeInfo() {
		return getChildrenTreeNodeInfo(Integer.MAX_VALUE);
	}

	/** The infos of the nodes below this one down to depth levels (1: the children only). */
	public List<List<String>> getChildrenTreeNodeInfo(int depth) {
		List<List<String>> infos = new ArrayList<List<String>>();
		if (depth <= 0) return infos;
		for (ZTreeNode child : children) {
			infos.add(child.getTreeNodeInfo());
			infos.addAll(child.getChildrenTreeNodeInfo(depth - 1));
		}
		return infos;
	}

	/** This node and every node below it, depth first. */
	List<ZTreeNode> subtree() {
		List<ZTreeNode> nodes = new ArrayList<ZTreeNode>();
		nodes.add(this);
		for (ZTreeNode child : children) {
			nodes.addAll(child.subtree());
		}
		return nodes;
	}
}
