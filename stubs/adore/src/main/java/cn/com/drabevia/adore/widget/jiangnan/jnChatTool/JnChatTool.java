/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget.jiangnan.jnChatTool;

import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class JnChatTool extends Widget {
	public JnChatTool(Container parent, int style) {
		super(parent, style);
	}

	public void addChatContent(Map<String,String> item) {
		state.append("chatContent", item);
	}

	public void addHistoryContent(Map<String,String> item) {
		state.append("historyContent", item);
	}

	public void addLinkMan(Map<String,String> item) {
		state.append("linkMan", item);
	}

	public void addMessageList(String id) {
		state.append("messageList", id);
	}

	public void clear() {
		state.clearLists();
	}

	public void clearAllLinkMan() {
		state.list("linkMan").clear();
	}

	public void clearMessageList(String id) {
		state.put("clearMessageList", id);
	}

	public void clearMessages() {
		state.list("messages").clear();
	}

	public Map<String, String> getMessageDataById(String messageId) {
		for (String key : new String[] { "messages", "chatContent", "historyContent" }) {
			Object message = state.find(key, messageId);
			if (message != null) return (Map<String, String>) message;
		}
		return null;
	}

	public void isShowTime(boolean isShow) {
		state.put("showTime", isShow);
	}

	public void modifyLinkManData(Map<String,String> item) {
		state.replace("linkMan", item);
	}

	public void removeChatContent(String item) {
		state.removeFrom("chatContent", item);
	}

	public void removeHistoryContent(String item) {
		state.removeFrom("historyContent", item);
	}

	public void removeLinkMan(String item) {
		state.removeFrom("linkMan", item);
	}

	public void removeMessageList(String id) {
		state.removeFrom("messageList", id);
	}

	public void sendHistoryMessages(List<String> messages) {
		state.put("sendHistoryMessages", messages);
	}

	public void sendMessages(List<Map<String,String>> messages) {
		state.appendAll("messages", messages);
	}

	public void setAllSendButtonVisible(boolean isVisible) {
		state.put("allSendButtonVisible", isVisible);
	}

	public void setChatToolFold(boolean isFold) {
		state.put("chatToolFold", isFold);
	}

	public void setFontFamily(String[] fontFamily) {
		state.put("fontFamily", new ArrayList<Object>(Arrays.asList(fontFamily)));
	}

	public void setMessagesFail(String messageId, boolean isFail) {
		state.put("messagesFail:" + messageId, isFail);
	}

	public void setSendButtonState(String value1, String value2) {
		state.put("sendButtonState", Arrays.asList(value1, value2));
	}

	public void setSendFilePath(String filePath) {
		state.put("sendFilePath", filePath);
	}

	public void setUserName(String userId) {
		state.put("userName", userId);
	}

	public void showMessageList(String id) {
		state.put("showMessageList", id);
	}
}
