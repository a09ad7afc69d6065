package cn.com.drabevia.ab.a4.client.gui.adore.policy;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.adore.event.AdoreEvent;

/**
 * 描述：
 * 
 * 类名：IEventTriggerListener 　
 * 
 */
public interface IEventTriggerListener {
	/**
	 * 接收到哪一端的控件是什么样的事件将要触发什么样的事件处理器
	 * 
	 * @param src
	 * @param event
	 * @param controller
	 */
	public void receiveEvent(String src, AdoreEvent event,	IController controller);
}
