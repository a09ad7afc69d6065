/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The items of a list widget: maps with "name", "imagePath", "msgNum" ..., one selected. */
public class NamedItems {
	private final List<Map<String, String>> items = new ArrayList<Map<String, String>>();
	private int selected = -1;

	public List<Map<String, String>> getItems() {
		return new ArrayList<Map<String, String>>(items);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void setItems(Map[] maps) {
		items.clear();
		selected = -1;
		addItems(maps);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void addItems(Map[] maps) {
		for (Map map : maps) {
			items.add(new LinkedHashMap<String, String>(map));
		}
	}

	/** Adds an item, or updates the item of that name: a non-empty image path and the message count. */
	public void addItem(String name, String imagePath, String msgNum) {
		Map<String, String> item = getItem(name);
		if (item == null) {
			item = new LinkedHashMap<String, String>();
			item.put("name", name);
			item.put("imagePath", imagePath);
			items.add(item);
		} else if (imagePath != null && !imagePath.isEmpty()) {
			item.put("imagePath", imagePath);
		}
		item.put("msgNum", msgNum);
	}

	public Map<String, String> getItem(String name) {
		for (Map<String, String> item : items) {
			if (name != null && name.equals(item.get("name"))) return item;
		}
		return null;
	}

	public void removeItems(String[] names) {
		Map<String, String> current = getSelectItem();
		for (String name : names) {
			items.remove(getItem(name));
		}
		selected = items.indexOf(current);
	}

	public void removeSelectItem() {
		if (selected >= 0) {
			items.remove(selected);
			selected = -1;
		}
	}

	public void clear() {
		items.clear();
		selected = -1;
	}

	public void select(int index) {
		selected = index >= 0 && index < items.size() ? index : -1;
	}

	public void selectItem(String name) {
		selected = items.indexOf(getItem(name));
	}

	public Map<String, String> getSelectItem() {
		return selected >= 0 ? items.get(selected) : null;
	}
}
