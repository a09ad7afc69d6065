/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget.tree;

import cn.com.drabevia.adore.widget.Widget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A node of a Tree (its widget parent is the tree): id, text, code, value, check box state, the
 * parent node and child nodes. Its info is [id, text, code, value].
 */
public class TreeItem extends Widget {
	private final String treeItemId;
	private String text;
	private String code;
	private String value;
	private boolean checkboxState;
	private boolean redForeground;
	boolean expanded;
	TreeItem parentItem;
	final List<TreeItem> children = new ArrayList<TreeItem>();

	TreeItem(Tree tree, TreeItem parentItem, String treeItemId, String text, String code, String value) {
		super(tree, 0);
		this.treeItemId = treeItemId;
		this.text = text;
		this.code = code;
		this.value = value;
		this.parentItem = parentItem;
	}

	public String getTreeItemId() {
		return treeItemId;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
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

	public boolean hasChild() {
		return !children.isEmpty();
	}

	public boolean isCheckboxState() {
		return checkboxState;
	}

	void setCheckboxState(boolean checkboxState) {
		this.checkboxState = checkboxState;
	}

	public void needRedForeground(boolean redForeground) {
		this.redForeground = redForeground;
	}

	public List<String> getNodeInfo() {
		return Arrays.asList(treeItemId, text, code, value);
	}

	/** The positions from the top, e.g. "0/2/1": the tree, then the index among the siblings at each level. */
	public String getPath() {
		List<TreeItem> siblings = parentItem == null ? ((Tree) getParent()).topItems() : parentItem.children;
		return (parentItem == null ? "0" : parentItem.getPath()) + "/" + siblings.indexOf(this);
	}

	/** The texts from the top, e.g. "/a/b". */
	public String getNodePath() {
		return (parentItem == null ? "" : parentItem.getNodePath()) + "/" + text;
	}

	/** This item and every item below it, depth first. */
	List<TreeItem> subtree() {
		List<TreeItem> items = new ArrayList<TreeItem>();
		items.add(this);
		for (TreeItem child : children) {
			items.addAll(child.subtree());
		}
		return items;
	}
}
