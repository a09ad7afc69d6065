/*
 * Exposes a MessageScreen widget as a view whose annotated methods add, update and remove messages
 * by id. The widget is built in the given parent and tagged with the controller's id. The widget
 * takes status as a string. The int overloads convert with Integer.toString, the two-argument
 * addMessage sends "0", and the batch add passes each map's "status" text unchanged. The batch add
 * and remove methods loop over the single-item widget calls in list order.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.MessageScreen;
import cn.com.drabevia.adore.widget.Widget;

import java.util.List;
import java.util.Map;

public class MessageScreenView extends AbstractView{

    private MessageScreen messageScreen;

    public MessageScreenView(IController controller, Container parent) {
        super();
        messageScreen = new MessageScreen(parent, 0);
        messageScreen.setDescription(controller.getId());
    }

    @Override
    public Container getContentPane() {
        return null;
    }

    @Override
    public Widget getControl() {
        return messageScreen;
    }

    @Override
    public void refresh(String propertyKey) {
        super.refresh(propertyKey);
    }

    /**
     * 不指定状态时，默认状态为 "0"
     */
    @MethodInfo(caption = "添加单条消息", returnCaption = "返回值类型为void")
    public void addMessage(String id, String message) {
        this.messageScreen.addItem(id, message, "0");
    }

    @MethodInfo(caption = "添加单条消息", returnCaption = "返回值类型为void")
    public void addMessage(String id, String message,int status) {
        // For example, status 2 reaches the widget as "2".
        this.messageScreen.addItem(id, message, Integer.toString(status));
    }


    @MethodInfo(caption = "批量添加消息", returnCaption = "返回值类型为void")
    public void addMessages(@ArgsInfo(name = "items", caption = "items的数据结构为[{id:\"\",message:\"\",status:\"\"}]") List<Map<String, String>> items) {
        // A null items list throws NullPointerException here before any item is added.
        for(Map<String, String> item : items){
            // A key missing from a map gives null, which is passed to addItem as is.
            this.messageScreen.addItem(item.get("id"), item.get("message"), item.get("status"));
        }
    }

    @MethodInfo(caption = "设置指定消息状态", returnCaption = "返回值类型为void")
    public void setStatus(String id, int status) {
        this.messageScreen.setStatus(id, Integer.toString(status));
    }

    @MethodInfo(caption = "移除单一消息", returnCaption = "返回值类型为void")
    public void removeMessage(String id) {
        this.messageScreen.removeMessage(id);
    }

    @MethodInfo(caption = "批量移除消息", returnCaption = "返回值类型为void")
    public void removeMessages(List<String> idList) {
        // Each id is removed on its own, in list order; a null list throws NullPointerException.
        for(String id : idList){
            this.messageScreen.removeMessage(id);
        }
    }

}
