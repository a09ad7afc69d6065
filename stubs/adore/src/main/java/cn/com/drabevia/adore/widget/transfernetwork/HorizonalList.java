/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget.transfernetwork;

import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;

import java.util.Arrays;

public class HorizonalList extends Widget {
	public HorizonalList(Container parent, int style) {
		super(parent, style);
	}

	public void addItem(String id, String path, String name, String content, String belongTo, String cost) {
		state.append("item", Arrays.asList(id, path, name, content, belongTo, cost));
	}

	public void clear() {
		state.clearLists();
	}

	public String getSelectItem() {
		return (String) state.get("selectItem");
	}

	public void removeMessage(String itemId) {
		state.removeFrom("message", itemId);
	}
}
