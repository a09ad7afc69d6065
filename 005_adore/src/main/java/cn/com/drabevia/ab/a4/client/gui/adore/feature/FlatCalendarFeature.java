/*
 * Shows a flat calendar and turns date picks into domain-panel missions. While the policy is
 * active, a listener on event type 40 checks that the event comes from a FlatCalendar and carries
 * a "dateStr" value. It then queues an "OnChange" mission with that date on the MAJOR queue.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.AbstractPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.task.IMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.MissionTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.ab.a4.client.gui.adore.view.FlatCalendarView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.IEventListener;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.adore.widget.jiangnan.FlatCalendar;

import java.util.List;

public class FlatCalendarFeature extends AbstractFeature {
	
	@Override
	public IView createView(IController controller, Container parentContentPane) {
		return new FlatCalendarView(controller, parentContentPane);
	}
	
	@Override
	public List createPolicies(IController controller) {
		List list = super.createPolicies(controller);
		list.add(new AbstractPolicy() {
			
			IEventListener eventListener = new IEventListener() {
				
				@Override
				public void handleEvent(Event event) {
					// Events from other sources, and events with no "dateStr", are ignored and
					// queue nothing.
					if(event.getSource() instanceof FlatCalendar) {
						String dateStr = (String) event.getValue("dateStr");
						if(dateStr != null) {
							IMission mission = createDomainPanelMission("OnChange");
							mission.putArg("dateStr", dateStr);
			            	
							getHost().getDomainPanel().queueTaskPack(
									new MissionTaskPack(getHost().getDomainPanel(), mission),QueueType.MAJOR);
						}
					}
				}
			};
			
			@Override
			public String getRole() {
				return "selection role";
			}

			@SuppressWarnings("unchecked")
			@Override
			public void activate() {
				Widget widget = getHost().getView().getControl();
				// The listener field is reused so that deactivate can remove exactly this
				// registration.
				widget.addListener(40, eventListener);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void deactivate() {
				Widget widget = getHost().getView().getControl();
				widget.removeListener(40, eventListener);
			}
		});

		return list;
	}

}
