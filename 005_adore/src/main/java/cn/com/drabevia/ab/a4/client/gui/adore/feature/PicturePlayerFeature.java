/*
 * Sets up a picture player view and turns its events into queued domain-panel missions.
 * createPolicies keeps the inherited policies and adds two more. The first listens for event type
 * 38 and queues an "OnClick" mission carrying the event's pId and picturePath. The second is a
 * modify policy that queues an "OnFinish" mission with no arguments. Both missions go on the major
 * queue of the host's domain panel. createBindings adds nothing beyond the inherited bindings.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.bind.ComponentBinding;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.AbstractPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.NormalModifyPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.task.IMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.MissionTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.PicturePlayerView;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.IEventListener;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;

import java.util.List;

/** 
 * 轮播图
 */
public class PicturePlayerFeature extends AbstractFeature {
	
	public IView createView(IController controller, Container parentContentPane) {
		int style = 0;
		return new PicturePlayerView(controller, parentContentPane, style);
	}

	public void createBindings(IController controller, ComponentBinding binding, UIModel model, DataModel data) {
		super.createBindings(controller, binding, model, data);
	}

	public List createPolicies(IController controller) {
		List ret = super.createPolicies(controller);
		ret.add(new AbstractPolicy() {
			// The listener is held in a field so the instance added in activate is the one removed
			// in deactivate.
			private IEventListener clickListener = new IEventListener() {
				public void handleEvent(Event event) {
					String pId = (String)event.getValue("pId");
					String picturePath = (String)event.getValue("picturePath");
					DomainPanel domainPanel = getHost().getDomainPanel();
					IMission mission = createDomainPanelMission("OnClick");
					// Both values are passed exactly as read from the event, so either may be null
					// in the mission.
					mission.putArg("pId", pId);
					mission.putArg("picturePath", picturePath);
					domainPanel.queueTaskPack(new MissionTaskPack(domainPanel, mission), QueueType.MAJOR);
				}
			};
			public void activate() {
				getHost().getView().getControl().addListener(38, clickListener);
			}
			public void deactivate() {
				getHost().getView().getControl().removeListener(38, clickListener);
			}
			public String getRole() {
				return "click role";
			}
		});
		ret.add(new NormalModifyPolicy(controller) {
			// The widget, model and event are not read here, so every modify the base policy
			// reports queues the same argument-free "OnFinish" mission.
			protected void handleModify(Widget widget, UIModel model, Event event) {
				DomainPanel domainPanel = getHost().getDomainPanel();
				IMission mission = createDomainPanelMission("OnFinish");
				domainPanel.queueTaskPack(new MissionTaskPack(domainPanel, mission), QueueType.MAJOR);
			}
		});
		return ret;
	}
}
