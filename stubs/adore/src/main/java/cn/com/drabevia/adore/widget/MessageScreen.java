/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget;

import java.util.Arrays;

public class MessageScreen extends Widget {
	public MessageScreen(Container parent, int style) {
		super(parent, style);
	}

	public void addItem(String id, String message, String value3) {
		state.append("item", Arrays.asList(id, message, value3));
	}

	public void removeMessage(String id) {
		state.removeFrom("message", id);
	}

	public void setStatus(String id, String value2) {
		state.put("status:" + id, value2);
	}
}
