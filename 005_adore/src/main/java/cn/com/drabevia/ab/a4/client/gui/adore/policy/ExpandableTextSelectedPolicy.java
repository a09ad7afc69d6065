/*
 * Listens for event type 43 on the host control. When the event's keystroke is "CR", it queues an
 * "OnFinish" mission on the domain panel's major queue, then reports "CR" to EventTriggerManager
 * with the raw event. The listener is added after base activation and removed before base
 * deactivation.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.policy;

import cn.com.drabevia.ab.a4.client.gui.adore.task.IMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.MissionTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.IEventListener;
import cn.com.drabevia.adore.event.KeyEvent;
import cn.com.drabevia.adore.widget.Widget;

public class ExpandableTextSelectedPolicy extends AbstractPolicy {
	private IEventListener defaultSelectedListener = new IEventListener() {
		@Override
		public void handleEvent(Event e) {
			// The raw event is rebuilt as a KeyEvent only to read its keystroke; any other
			// keystroke is ignored.
			KeyEvent keyE = new KeyEvent(e);
			// 回车触发 OnFinish 事件
			if ("CR".equals(keyE.getKeyStroke())) {
				IMission mission = createDomainPanelMission("OnFinish");
				getHost().getDomainPanel().queueTaskPack(
						new MissionTaskPack(getHost().getDomainPanel(), mission), 
						QueueType.MAJOR);
				 EventTriggerManager.getInstance().notify("CR", e, getHost());
			}
		}
	};

	@Override
	public void activate() {
		super.activate();
		Widget w = getHost().getView().getControl();
		w.addListener(43, defaultSelectedListener);
	}

	@Override
	public void deactivate() {
		Widget w = getHost().getView().getControl();
		w.removeListener(43, defaultSelectedListener);
		super.deactivate();
	}

	@Override
	public String getRole() {
		return "navigate role";
	}
}
