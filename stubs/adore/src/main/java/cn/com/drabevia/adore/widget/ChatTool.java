/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ChatTool extends Widget {
	public ChatTool(Container parent, int style) {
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

	public void addSystemAnnouncement(Map<String,Object> message) {
		state.append("systemAnnouncement", message);
	}

	public void clear() {
		state.clearLists();
	}

	public void clearAllLinkMan() {
		state.list("linkMan").clear();
	}

	public void clearMessages() {
		state.list("messages").clear();
	}

	public void halfSetReceiveData(Map<String,String> receiveData) {
		state.put("halfSetReceiveData", receiveData);
	}

	public void handleScreenImageShow(String imgData) {
		state.put("handleScreenImageShow", imgData);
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

	public void sendMessages(List<String> messages, String value2) {
		state.appendAll("messages", messages);
	}

	public void setAllSendButtonVisible(boolean isVisible) {
		state.put("allSendButtonVisible", isVisible);
	}

	public void setChatToolFold(boolean isFold) {
		state.put("chatToolFold", isFold);
	}

	public void setSendButtonState(String value1, String value2) {
		state.put("sendButtonState", Arrays.asList(value1, value2));
	}

	public void setUserName(String userName) {
		state.put("userName", userName);
	}
}
