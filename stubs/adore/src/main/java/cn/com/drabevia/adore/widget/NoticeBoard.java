/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget;

import java.util.Map;

public class NoticeBoard extends Container {
	public NoticeBoard(Container parent, int style) {
		super(parent, style);
	}

	public void addItem() {
		state.put("addItem", true);
	}

	public Map<String, Object> getContentMap() {
		return state.map("contentMap");
	}

	public void refreshContent() {
		// drawing only: nothing to keep
	}
}
