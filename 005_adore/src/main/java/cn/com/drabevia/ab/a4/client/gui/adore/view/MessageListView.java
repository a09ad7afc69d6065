/*
 * Wraps a MessageList widget as a view. The constructor builds the widget in the given container
 * and tags it with the controller's id. Each annotated method forwards to the widget. The view
 * keeps its own time-display flag: isShowTime updates both the flag and the widget, and
 * setUserName pushes the flag to the widget again.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.MessageList;
import cn.com.drabevia.adore.widget.Widget;

import java.util.List;

public class MessageListView extends AbstractView {

    private MessageList messageList;
    private boolean isShow=false;//默认不显示时间

    public MessageListView(IController controller, Container container) {
        super();
        messageList = new MessageList(container, 0);
        messageList.setDescription(controller.getId());
    }

    @Override
    public Container getContentPane() {
        // No child container is exposed; the widget itself comes from getControl.
        return null;
    }

    @Override
    public Widget getControl() {
        return messageList;
    }

    @Override
    public void refresh(String propertyKey) {
        super.refresh(propertyKey);

    }

    @MethodInfo(caption = "设置用户名", returnCaption = "返回值类型为void")
    public void setUserName(String userName) {
        messageList.setUserName(userName);
        // Sends the remembered flag along with the name, so the widget gets the last isShowTime
        // value, or false if isShowTime was never called.
        messageList.isShowTime(isShow);
    }

    @MethodInfo(caption = "设置发送的信息内容", returnCaption = "返回值类型为void")
    public void sendMessages(@ArgsInfo(name = "messages", caption = "格式为：source|target|time|message,例：A|B|12:00|你好") List<String> messages) {
        messageList.sendMessages(messages);
    }

    @MethodInfo(caption = "清理所有的信息内容", returnCaption = "返回类型为void")
    public void clearMessages() {
        messageList.clearMessages();
    }

    @MethodInfo(caption = "是否显示时间", returnCaption = "返回值类型为void")
    public void isShowTime(@ArgsInfo(name = "isShow", caption = "是否显示时间") boolean isShow) {
        // Stored before forwarding so that later setUserName calls reuse it.
        this.isShow = isShow;
        messageList.isShowTime(this.isShow);
    }

    @MethodInfo(caption = "清空内容", returnCaption = "返回值类型为void")
    public void clear() {
        messageList.clear();
    }
}
