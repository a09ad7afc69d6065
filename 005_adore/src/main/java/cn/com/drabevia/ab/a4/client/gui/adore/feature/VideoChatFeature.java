/*
 * Describes a video chat component. It builds a VideoChatView and adds two NormalModifyPolicy
 * subclasses, built with codes 81 and 82. Each handleModify queues a domain panel mission on the
 * MAJOR queue: OnWebRtcOpen for the first and OnWebRtcClose for the second. The open handler first
 * copies the event's source value into the UI model.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.NormalModifyPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.task.IMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.MissionTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.VideoChatView;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;

import java.util.List;

public class VideoChatFeature extends AbstractFeature {

	@Override
	public IView createView(IController controller, Container parentContentPane) {
		return new VideoChatView(controller, parentContentPane);
	}

	/**
	 * The superclass returns a raw List, so the unchecked add warnings are suppressed here.
	 */
	@SuppressWarnings("unchecked")
	public List createPolicies(IController controller) {
		List list = super.createPolicies(controller);
		// 打开视频聊天策略
		list.add(new NormalModifyPolicy(controller, 81) {

			@Override
			public String getRole() {
				return "WebRtcOpen";
			}

			@Override
			protected void handleModify(Widget widget, UIModel model, Event event) {
				// A null source leaves the model's earlier source value in place, so the open
				// mission then reads whatever was stored before. A value that is not a String
				// throws ClassCastException.
				String value = (String) event.getValue("source");
				if (value != null)
					model.setValue("source", value);

				DomainPanel domainPanel = getHost().getDomainPanel();

				IMission mission = createDomainPanelMission("OnWebRtcOpen");
				domainPanel.queueTaskPack(new MissionTaskPack(domainPanel, mission), QueueType.MAJOR);
			}
		});

		// 关闭视频聊天的策略
		list.add(new NormalModifyPolicy(controller, 82) {

			@Override
			public String getRole() {
				return "WebRtcClose";
			}

			@Override
			protected void handleModify(Widget widget, UIModel model, Event event) {
				// Closing copies nothing from the event into the model; the mission carries only
				// its name.
				DomainPanel domainPanel = getHost().getDomainPanel();

				IMission mission = createDomainPanelMission("OnWebRtcClose");
				domainPanel.queueTaskPack(new MissionTaskPack(domainPanel, mission), QueueType.MAJOR);
			}
		});
		return list;
	}
}
