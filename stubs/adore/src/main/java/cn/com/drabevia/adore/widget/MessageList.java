/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget;

import java.util.List;

public class MessageList extends Widget {
	public MessageList(Container parent, int style) {
		super(parent, style);
	}

	public void clear() {
		state.clearLists();
	}

	public void clearMessages() {
		state.list("messages").clear();
	}

	public void isShowTime(boolean isShow) {
		state.put("showTime", isShow);
	}

	public void sendMessages(List<String> messages) {
		state.appendAll("messages", messages);
	}

	public void setUserName(String userName) {
		state.put("userName", userName);
	}
}
