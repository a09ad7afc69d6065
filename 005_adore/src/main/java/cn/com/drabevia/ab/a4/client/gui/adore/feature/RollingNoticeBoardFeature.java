/*
 * Builds a rolling notice board view and adds a "NoticeClick" policy to those of AbstractFeature.
 * While the policy is active, it listens for event type 38 on the view's control. Each such event
 * becomes an "OnClick" mission that carries the event's noticeId and response. The mission is
 * queued on the domain panel. activate and deactivate add and remove the same listener instance,
 * so they must be called in pairs.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.AbstractPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.task.IMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.MissionTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.RollingNoticeBoardView;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.IEventListener;
import cn.com.drabevia.adore.widget.Container;

import java.util.List;

public class RollingNoticeBoardFeature extends AbstractFeature {
	@Override
	public IView createView(IController controller, Container parentContentPane) {
		// The view is built with a style value of 0.
		return new RollingNoticeBoardView(controller, parentContentPane, 0);
	}

	public List<AbstractPolicy> createPolicies(IController controller) {
		List<AbstractPolicy> list = super.createPolicies(controller);
		list.add(new AbstractPolicy() {
			// The listener is one instance per policy, so removeListener in deactivate gets the
			// exact object that activate registered.
			private IEventListener clickListener = new IEventListener() {

				@Override
				public void handleEvent(Event event) {
					DomainPanel domainPanel = getHost().getDomainPanel();
					// Events of any other type reach this listener but are ignored.
					if (event.getType() == 38) {
						String noticeId = (String) event.getValue("noticeId");
						String response = (String) event.getValue("response");
						// Both values are cast to String and passed on as they are, null included,
						// as the mission's arguments.
						IMission mission = createDomainPanelMission("OnClick");
						mission.putArg("noticeId", noticeId);
						mission.putArg("response", response);
						domainPanel.queueTaskPack(
								new MissionTaskPack(getHost()
										.getDomainPanel(), mission),
								QueueType.ALWAYS);
					}
				}
			};

			public String getRole() {
				return "NoticeClick";
			}

			public void activate() {
				getHost().getView().getControl()
						.addListener(38, this.clickListener);
			}

			public void deactivate() {
				getHost().getView()
						.getControl()
						.removeListener(38, this.clickListener);
			}
		});
		return list;
	}
}
