/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget.cdns;

import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class MessageBox extends Widget {
	public MessageBox(Container parent, int style) {
		super(parent, style);
	}

	public void clearAllMessages() {
		state.clearLists();
	}

	public void draw() {
		// drawing only: nothing to keep
	}

	public void init(String label, String iconAbsolutePath, Integer labelHeight, Integer listHeight) {
		state.put("init", Arrays.asList(label, iconAbsolutePath, labelHeight, listHeight));
	}

	public void receiveMessages(List<Map<String,Object>> messageList) {
		state.put("receiveMessages", messageList);
	}

	public void removeMessages(List<String> messageIdList) {
		state.removeAllFrom("messages", messageIdList);
	}

	public void setClickShowMsg(boolean clickShowMsg) {
		state.put("clickShowMsg", clickShowMsg);
	}

	public void setMouseInShowMsg(boolean mouseInShowMsg) {
		state.put("mouseInShowMsg", mouseInShowMsg);
	}
}
