/*
 * Supplies a group component with a GroupView and two policies on top of the inherited ones: an
 * OmniLayoutPolicy and an anonymous "selection role" policy. While that policy is active it
 * listens for event type 40 on the view's control. For each such event it queues an "OnClick"
 * mission with no arguments on the domain panel's MAJOR queue.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.AbstractPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.OmniLayoutPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.task.IMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.MissionTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.ab.a4.client.gui.adore.view.GroupView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.IEventListener;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;

import java.util.List;

public class GroupFeature extends AbstractFeature {

	public GroupFeature() {
	}

	public List createPolicies(IController host) {
		List list = super.createPolicies(host);
		list.add(new OmniLayoutPolicy());
		list.add(new AbstractPolicy() {

			@Override
			public String getRole() {
				return "selection role";
			}

			@Override
			public void activate() {
				Widget w = getHost().getView().getControl();
				w.addListener(40, eventListener);
			}

			@Override
			public void deactivate() {
				Widget w = getHost().getView().getControl();
				w.removeListener(40, eventListener);

			}
			
			IEventListener eventListener = new IEventListener() {
				public void handleEvent(Event event) {
					// Unlike the flat-tree and list features, this listener checks neither the
					// event source nor a selection, so any event of type 40 queues a mission.
					IMission mission = createDomainPanelMission("OnClick");
					DomainPanel domainPanel= getHost().getDomainPanel();
					domainPanel.queueTaskPack(new MissionTaskPack(domainPanel, mission), QueueType.MAJOR);
				}
			};
		
		});
		return list;
	}

	@Override
	public IView createView(IController controller, Container parentContentPane) {
		return new GroupView(controller, parentContentPane);
	}

}
