/*
 * Queues an argument-free "OnSlideDown" mission on the host's domain panel, under QueueType.MAJOR,
 * for each event it receives. ListSlidePolicy registers it under event type 65.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.task.IMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.MissionTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.IEventListener;

class SlideDownListener implements IEventListener{

    final ListSlidePolicy policy;

    SlideDownListener(ListSlidePolicy policy) {
        this.policy = policy;
    }

    public void handleEvent(Event event) {
        // The panel is read from the policy's host at event time and is used both to build and to
        // queue the task pack.
        DomainPanel panel = policy.getHost().getDomainPanel();

        IMission mission = policy.createDomainPanelMission("OnSlideDown");
        panel.queueTaskPack(new MissionTaskPack(panel, mission), QueueType.MAJOR);
    }

}
