/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget;

import java.util.ArrayList;
import java.util.List;

public class Palette extends Widget {
	public Palette(Container parent, int style) {
		super(parent, style);
	}

	public void addItems(List<String> itemList) {
		state.appendAll("items", itemList);
	}

	public void clearPalette() {
		state.clearLists();
	}

	public List<String> getLeftSelected() {
		List<Object> left = new ArrayList<Object>(state.list("items"));
		left.removeAll(state.list("selectedItems"));
		return (List<String>) (List<?>) left;
	}

	public List<String> getRightSelected() {
		return (List<String>) (List<?>) state.list("selectedItems");
	}

	public void resetSelectedItems() {
		state.list("selectedItems").clear();
	}

	public void setItems(List<String> itemList) {
		state.put("items", new ArrayList<Object>(itemList));
	}

	public void setSelectedItems(List<String> itemList) {
		state.put("selectedItems", new ArrayList<Object>(itemList));
	}
}
