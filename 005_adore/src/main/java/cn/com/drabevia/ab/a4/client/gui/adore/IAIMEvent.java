/*
 * Event type codes 80 to 85 for AIM events, and one callback that receives a type code together
 * with its event.
 */
package cn.com.drabevia.ab.a4.client.gui.adore;

import cn.com.drabevia.adore.event.Event;

/**
 * AIM事件类型及处理接口
 */
public interface IAIMEvent{
	
	public static final int AIM_EVENT = 80;
	//交易开始
	public static final int TRADE_START = 81;
	//交易关闭
	public static final int TRADE_END = 82;
	//插件开始
	public static final int ABF_START = 83;
	//插件结束
	public static final int ABF_END = 84;
	//消息
	public static final int MESSAGE = 85;
	
	public void notify(Integer eventType,Event event);

}
