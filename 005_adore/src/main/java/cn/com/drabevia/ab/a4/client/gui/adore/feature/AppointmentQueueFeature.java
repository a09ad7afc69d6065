/*
 * Builds an appointment queue view and adds a modify policy to the base policies. For each modify
 * event the policy receives, it reads the event's removeId and queues a "RemoveItemOnClick"
 * mission with it on the domain panel.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.bind.ComponentBinding;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.NormalModifyPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.task.IMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.MissionTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.ab.a4.client.gui.adore.view.AppointmentQueueView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;

import java.util.List;

public class AppointmentQueueFeature extends AbstractFeature {	
	
	@Override
	public IView createView(IController controller, Container parentContentPane) {
		
		// The style is fixed at Integer.MIN_VALUE, with no model value consulted.
		int style = Integer.MIN_VALUE; // SWT flag bits.	
		return new AppointmentQueueView( controller, parentContentPane, style);
	}

	@Override
	public void createBindings(IController controller, ComponentBinding binding, UIModel uiModel, DataModel model) {
		super.createBindings(controller, binding, uiModel, model);
	}
	
	@Override
	public List createPolicies(IController controller) {
		List list = super.createPolicies(controller);
		// This constructor takes only the controller, so the event type it listens to comes from
		// NormalModifyPolicy.
		list.add(new NormalModifyPolicy(controller) {

			@Override
			protected void handleModify(Widget hostWidget, UIModel hostModelField, Event event) {
				
				// removeId is passed through as it stands, so a null value reaches the mission as
				// a null argument.
				String removeId = (String) event.getValue("removeId");
				DomainPanel panel  = getHost().getDomainPanel();
				IMission mission = createDomainPanelMission("RemoveItemOnClick");
				mission.putArg("removeId", removeId);
				panel.queueTaskPack(new MissionTaskPack(panel, mission), QueueType.MAJOR);
			}
			
		});
		return list;
	}

}
