/*
 * Creates a button tree view and adds one policy that forwards click events (type 38) as "OnClick"
 * missions carrying the event's "response" string. The listener is added in activate and removed
 * in deactivate using the same field instance. Missions go to the ALWAYS queue.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.AbstractPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.task.IMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.MissionTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.ab.a4.client.gui.adore.view.ButtonTreeView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.IEventListener;
import cn.com.drabevia.adore.widget.Container;

import java.util.List;

public class ButtonTreeFeature extends AbstractFeature {

	@Override
	public IView createView(IController controller, Container parentContentPane) {
		return new ButtonTreeView(controller, parentContentPane, 0);
	}

	@Override
	public List<AbstractPolicy> createPolicies(IController controller) {
		List<AbstractPolicy> policies = super.createPolicies(controller);
		policies.add(new AbstractPolicy() {
			private IEventListener clickListener = new IEventListener() {
				@Override
				public void handleEvent(Event event) {
					DomainPanel domainPanel = getHost().getDomainPanel();
					// Events of any type other than 38 are ignored, even though the listener is
					// registered only for 38.
					if (event.getType() == 38) {
						String response = (String) event.getValue("response");
						IMission mission = createDomainPanelMission("OnClick");
						mission.putArg("response", response);
						// The task pack receives the host's domain panel from a fresh getHost()
						// call, which is the same source as the queueing panel.
						domainPanel.queueTaskPack(new MissionTaskPack(getHost().getDomainPanel(), mission), QueueType.ALWAYS);
					}
				}
			};

			@Override
			public String getRole() {
				return "ButtonTreeClick";
			}

			@Override
			public void activate() {
				// The base activate is not called here; the policy only attaches its listener.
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
