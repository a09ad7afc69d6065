/*
 * Drives a MessageBox widget. A refresh copies the model's text, icon, labelHeight and listHeight
 * into fields and re-initialises the box with all four whenever one of them takes a new value. The
 * exposed methods pass message adds, removals, clearing, redraw and display options straight to
 * the widget. Because every init call passes all cached fields, a later key keeps the earlier
 * values. A full refresh (null key) can call init up to four times.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.util.ResourceUtil;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.adore.widget.cdns.MessageBox;

import java.util.List;
import java.util.Map;

/**
 * MessageBox View
 */
public class MessageBoxView extends AbstractView {
	private MessageBox messagebox;
	/**
	 * These are cached init arguments: text starts empty and the others start null until the model
	 * supplies a value, so an early init can run with a null icon or null heights.
	 */
	private String text = "";
	private String iconPath = null;
	private Integer labelHeight = null;
	private Integer listHeight = null;

	public MessageBoxView(IController controller, Container parent, int style) {
		messagebox = new MessageBox(parent, style);
		messagebox.setDescription(controller.getId());
	}

	@Override
	public Container getContentPane() {
		// Returns null, so this view offers no container for child widgets.
		return null;
	}

	@Override
	public Widget getControl() {
		return messagebox;
	}

	@Override
	public void refresh(String key) {
		super.refresh(key);
		UIModel model = getModel();
		// text
		if (key == null || "text".equals(key)) {
			String temp = (String) model.getValue("text");
			if (temp != null && temp.length() > 0) {
				text = temp;
				init(text, iconPath, labelHeight, listHeight);
			}
		}

		// icon
		if (key == null || "icon".equals(key)) {
			String temp = (String) model.getValue("icon");
			if (temp != null && temp.length() > 0) {
				iconPath = temp;
				init(text, iconPath, labelHeight, listHeight);
			}
		}

		// labelHeight
		if (key == null || "labelHeight".equals(key)) {
			Integer temp = (Integer) model.getValue("labelHeight");
			// Only positive heights are accepted; a missing, zero or negative value keeps the
			// previous height, so a labelHeight of 0 leaves the field null.
			if (temp != null && temp > 0) {
				labelHeight = temp;
				init(text, iconPath, labelHeight, listHeight);
			}
		}

		// listHeight
		if (key == null || "listHeight".equals(key)) {
			Integer temp = (Integer) model.getValue("listHeight");
			if (temp != null && temp > 0) {
				listHeight = temp;
				init(text, iconPath, labelHeight, listHeight);
			}
		}
	}

	// >>>>>>>>>>>>>>>>>>>>>>>>>EXPOSED METHODS>>>>>>>>>>>>>>>>>>>>>>>>

	@MethodInfo(caption = "初始化MessageBox")
	public void init(
			@ArgsInfo(name = "label", caption = "标签文本,notnull") String label,
			@ArgsInfo(name = "iconPath", caption = "图标路径,nullable") String iconPath,
			@ArgsInfo(name = "labelHeight", caption = "标签高度,nullable,单位:px") Integer labelHeight,
			@ArgsInfo(name = "listHeight", caption = "消息列表高度,nullable,单位:px") Integer listHeight) {

		// The model's icon path is converted through ResourceUtil before the widget receives it.
		String iconAbsolutePath = ResourceUtil.getResourceAbsolutePath(iconPath);
		messagebox.init(label, iconAbsolutePath, labelHeight, listHeight);
	}

	@MethodInfo(caption = "向MessageBox中添加消息")
	public void receiveMessages(@ArgsInfo(name = "messageList", caption = "Lst<Map>,Map:[id: string,text: string,time?: string,click?: string,handleResponse?: string,ignoreResponse?: string,handleStr?:string,ignoreStr?:string]") List<Map<String, Object>> messageList) {
		messagebox.receiveMessages(messageList);
	}

	@MethodInfo(caption = "移除在MessageBox中的消息")
	public void removeMessages(@ArgsInfo(name = "messageIdList", caption = "List<String>,String:id") List<String> messageIdList) {
		messagebox.removeMessages(messageIdList);
	}

	@MethodInfo(caption = "移除所有在MessageBox中的消息")
	public void clearAllMessages() {
		messagebox.clearAllMessages();
	}

	/**
	 * Per its caption, call this after changing messages through receiveMessages, removeMessages
	 * or clearAllMessages so the UI shows the new data.
	 */
	@MethodInfo(caption = "数据修改完成后调用此方法刷新UI")
	public void draw() {
		messagebox.draw();
	}

	@MethodInfo(caption = "设置鼠标经过时是否展示消息列表")
	public void setMouseInShowMsg(@ArgsInfo(name = "mouseInShowMsg", caption = "boolean") boolean mouseInShowMsg) {
		messagebox.setMouseInShowMsg(mouseInShowMsg);
	}

	@MethodInfo(caption = "设置鼠标点击时是否展示消息列表")
	public void setClickShowMsg(@ArgsInfo(name = "clickShowMsg", caption = "boolean") boolean clickShowMsg) {
		messagebox.setClickShowMsg(clickShowMsg);
	}
}
