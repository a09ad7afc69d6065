/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget.transfernetwork;

import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class ProductShow extends Widget {
	public ProductShow(Container parent, int style) {
		super(parent, style);
	}

	public void addItems(Map[] map) {
		state.append("items", (Object[]) map);
	}

	public void clear() {
		state.clearLists();
	}

	public Map<String, String> get(String itemID) {
		return (Map<String, String>) state.find("items", itemID);
	}

	public Map<String, String> get(int itemID) {
		return (Map<String, String>) state.list("items").get(itemID);
	}

	public void removeItems(String[] values) {
		state.removeAllFrom("items", Arrays.asList(values));
	}

	public void setItems(Map[] map) {
		state.put("items", new ArrayList<Object>(Arrays.asList(map)));
	}
}
