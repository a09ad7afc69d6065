/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget.tree;

import java.util.ArrayList;
import java.util.List;

/** Data of a tree node for binding: id, text, code, value, its path and level, parent and children. */
public class TreecaseItems {
	private String id;
	private String text;
	private String code;
	private String value;
	private String path;
	private int level;
	private boolean leaf;
	private TreecaseItems parent;
	private final List<TreecaseItems> children = new ArrayList<TreecaseItems>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public boolean isLeaf() {
		return leaf;
	}

	public void setLeaf(boolean leaf) {
		this.leaf = leaf;
	}

	public void setParent(TreecaseItems parent) {
		this.parent = parent;
	}

	public List<TreecaseItems> getChildren() {
		return children;
	}

	public void addChildren(TreecaseItems child) {
		children.add(child);
	}

	public void clear() {
		children.clear();
	}
}
