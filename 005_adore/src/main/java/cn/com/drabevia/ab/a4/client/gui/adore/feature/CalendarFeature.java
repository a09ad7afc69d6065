/*
 * Creates a calendar view and adds one policy that turns click events (type 38) into "OnClick"
 * missions carrying the clicked "date" string and an "info" map. The listener is added in activate
 * and removed in deactivate with the same instance. Missions go on the ALWAYS queue.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.AbstractPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.task.IMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.MissionTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.ab.a4.client.gui.adore.view.CalendarView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.IEventListener;
import cn.com.drabevia.adore.widget.Container;

import java.util.List;
import java.util.Map;

public class CalendarFeature extends AbstractFeature {
	@Override
	public IView createView(IController controller, Container parentContentPane) {
		return new CalendarView(controller, parentContentPane , 0);
	}

	@Override
	public List<AbstractPolicy> createPolicies(IController controller) {
		List<AbstractPolicy> policies = super.createPolicies(controller);
		policies.add(new AbstractPolicy(){
			private IEventListener clickListener = new IEventListener() {
				@Override
				public void handleEvent(Event event) {
					DomainPanel domainPanel = getHost().getDomainPanel();
					// Events other than type 38 reach the listener but are dropped without
					// queueing anything.
					if (event.getType() == 38) {
						String date = (String) event.getValue("date");
						// The raw Map cast is unchecked, so the entry types of "info" are not
						// verified here. A missing value passes through as null.
						Map<String,String> info = (Map) event.getValue("info");
						IMission mission = createDomainPanelMission("OnClick");
						mission.putArg("date", date);
						mission.putArg("info", info);
						domainPanel.queueTaskPack(new MissionTaskPack(getHost().getDomainPanel(), mission), QueueType.ALWAYS);
					}
				}
			};
			
			@Override
			public String getRole() {
				// This role string identifies the policy; it is the value other code would look it
				// up by.
				return "AutoAignContainerClick";
			}

			@Override
			public void activate() {
				// The base activate is skipped; activation consists only of registering the
				// listener.
				getHost().getView().getControl().addListener(38, clickListener);
			}

			@Override
			public void deactivate() {
				getHost().getView().getControl().removeListener(38, clickListener);
			}
		});
		return policies;
	}




}
