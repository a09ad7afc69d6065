/*
 * Turns a select event on a video control into an OnClick domain panel mission. The mission
 * carries the event's videoId as an argument and is queued on the MAJOR queue.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.task.IMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.MissionTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.IEventListener;

/**
 * 视频点击事件的listener.
 * 
 */
class VideoClickListener implements IEventListener {

	final VideoClickPolicy policy;

	VideoClickListener(VideoClickPolicy policy) {
		this.policy = policy;
	}

	@Override
	public void handleEvent(Event event) {

		// videoId is passed on exactly as read, even when it is null. A value that is not a String
		// throws ClassCastException.
		String videoId = (String) event.getValue("videoId");

		DomainPanel domainPanel = policy.getHost().getDomainPanel();

		IMission mission = policy.createDomainPanelMission("OnClick");
		mission.putArg("videoId", videoId);

		domainPanel.queueTaskPack(new MissionTaskPack(domainPanel, mission), QueueType.MAJOR);
	}
}
