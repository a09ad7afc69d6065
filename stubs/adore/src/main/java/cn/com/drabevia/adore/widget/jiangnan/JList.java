/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget.jiangnan;

import cn.com.drabevia.adore.util.NamedItems;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;

import java.util.List;
import java.util.Map;

/** A list of named items with one selected. */
public class JList extends Widget {
	private final NamedItems items = new NamedItems();

	public JList(Container parent, int style) {
		super(parent, style);
	}

	public List<Map<String, String>> getItems() {
		return items.getItems();
	}

	@SuppressWarnings("rawtypes")
	public void setItems(Map[] maps) {
		items.setItems(maps);
	}

	@SuppressWarnings("rawtypes")
	public void addItems(Map[] maps) {
		items.addItems(maps);
	}

	public void addItem(String name, String imagePath, String msgNum) {
		items.addItem(name, imagePath, msgNum);
	}

	public Map<String, String> getItem(String name) {
		return items.getItem(name);
	}

	public void clear() {
		items.clear();
	}

	public void select(int index) {
		items.select(index);
	}

	public void selectItem(String name) {
		items.selectItem(name);
	}

	public Map<String, String> getSelectItem() {
		return items.getSelectItem();
	}

	public void setFontSize(int fontSize) {
		state.put("fontSize", fontSize);
	}

	public void viewCheckbox(boolean show) {
		state.put("viewCheckbox", show);
	}
}
