/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget;

import cn.com.drabevia.adore.util.NamedItems;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * A list of named items with one selected; editable items are typed in by the user, and
 * getEditableItems sends them as "editableItem" of an editing-finished event (99).
 */
public class List extends Widget {
	private final NamedItems items = new NamedItems();
	private final java.util.List<String> editableItems = new java.util.ArrayList<String>();
	private int selectedEditable = -1;

	public List(Container parent, int style) {
		super(parent, style);
	}

	public java.util.List<Map<String, String>> getItems() {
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

	public void removeItems(String[] names) {
		items.removeItems(names);
	}

	public void removeSelectItem() {
		items.removeSelectItem();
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

	/** Adds an empty item for the user to type in, and selects it. */
	public void addEditableItem() {
		editableItems.add("");
		selectedEditable = editableItems.size() - 1;
	}

	public void removeSelectEditableItem() {
		if (selectedEditable >= 0) {
			editableItems.remove(selectedEditable);
			selectedEditable = -1;
		}
	}

	/** Sends the editable items' texts as "editableItem" of an editing-finished event (99). */
	public void getEditableItems() {
		JSONObject params = new JSONObject();
		params.put("editableItem", new JSONArray(new java.util.ArrayList<Object>(editableItems)));
		notifyEvent(99, params);
	}

	public void setFontSize(Integer fontSize) {
		state.put("fontSize", fontSize);
	}

	public void setPicutre(String picture) {
		state.put("picture", picture);
	}

	public void viewCheckbox(boolean show) {
		state.put("viewCheckbox", show);
	}
}
