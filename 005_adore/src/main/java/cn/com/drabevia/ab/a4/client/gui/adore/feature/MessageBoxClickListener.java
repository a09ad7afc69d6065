/*
 * Converts a message-box response event into an "OnClick" mission on the host's domain panel,
 * queued with QueueType.ALWAYS. MessageBoxClickPolicy registers this listener under event type 38,
 * and handleEvent acts only on that type. The response, message id and message info go into the
 * mission as arguments.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.task.IMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.MissionTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.IEventListener;

import java.util.HashMap;
import java.util.Map;

class MessageBoxClickListener implements IEventListener
{

	final MessageBoxClickPolicy policy;

	MessageBoxClickListener(MessageBoxClickPolicy policy)
	{
		this.policy = policy;
	}

	/**
	 * 功能：定义响应对象事件触发时的动作
	 */
	public void handleEvent(Event event)
	{
		DomainPanel panel = policy.getHost().getDomainPanel();
		// Any other event type falls through with nothing queued.
		if(event.getType()==38){
			// 获得事件中按钮上对应的值
			String resType = (String) event.getValue("response");
			String messageId = (String)event.getValue("messageId");
			// A missing messageInfo becomes an empty HashMap, so the mission always carries a
			// non-null map.
			Map messageInfo = event.getValue("messageInfo")==null?
					new HashMap():(Map)event.getValue("messageInfo");
			// 定义一个mission对象，用于响应event事件
			IMission mission = policy.createDomainPanelMission("OnClick");
			
			mission.putArg("response",resType);
			mission.putArg("messageId",messageId);
			mission.putArg("messageInfo",messageInfo);
			// 将该mission对象加入队列中，使其发生作用
			panel.queueTaskPack(new MissionTaskPack(policy.getHost()
					.getDomainPanel(), mission), QueueType.ALWAYS);
		}
	}

}
