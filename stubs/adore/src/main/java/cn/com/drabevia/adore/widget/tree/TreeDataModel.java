/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget.tree;

import java.util.ArrayList;
import java.util.List;

/** Data of a tree node for binding: id, text, type, value and child nodes. */
public class TreeDataModel {
	private String id;
	private String text;
	private String type;
	private String value;
	private final List<TreeDataModel> children = new ArrayList<TreeDataModel>();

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public List<TreeDataModel> getChildren() {
		return children;
	}

	public void addChild(TreeDataModel child) {
		children.add(child);
	}
}
