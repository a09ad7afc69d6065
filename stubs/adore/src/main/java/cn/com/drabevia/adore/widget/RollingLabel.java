/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget;

import java.util.Map;

public class RollingLabel extends Widget {
	public RollingLabel(Container parent, int style) {
		super(parent, style);
	}

	public void addItem(String id, String text) {
		state.map("itemMap").put(id, text);
	}

	public void clear() {
		state.map("itemMap").clear();
	}

	public Map<String, String> getItemMap() {
		return (Map<String, String>) (Map<?, ?>) state.map("itemMap");
	}

	public void removeItem(String id) {
		state.map("itemMap").remove(id);
	}

	public void setPxPerSecond(int pxPerSecond) {
		state.put("pxPerSecond", pxPerSecond);
	}

	public void setText(String text) {
		state.put("text", text);
	}
}
