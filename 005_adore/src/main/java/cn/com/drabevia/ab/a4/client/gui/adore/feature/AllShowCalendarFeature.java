/*
 * Builds a calendar view whose style depends on the model's "style" value and adds a click policy
 * to the base policies. On each type-38 event from the view's control, the policy queues an
 * "OnClick" mission carrying the event's allWorkDay value. The listener lives in a policy field so
 * activate and deactivate add and remove the same instance.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.bind.ComponentBinding;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.AbstractPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.task.IMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.MissionTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.ab.a4.client.gui.adore.view.AllShowCalendarView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.IEventListener;
import cn.com.drabevia.adore.widget.Container;

import java.util.List;

public class AllShowCalendarFeature extends AbstractFeature {
	@Override
	public List createPolicies(IController controller) {
		// Starts from the base focus and aim policies and appends the click policy after them.
		List list = super.createPolicies(controller);    
		
		list.add(new AbstractPolicy() {			
			public String getRole() {
				return "AllShowCalendarClick";
			}
			 
			// Unlike the container feature, this listener does not filter on event type, because
			// it is registered only for type 38.
			private IEventListener clickListener = new IEventListener() {
				public void handleEvent(Event event) {	
					Object allWorkDay = event.getValue("allWorkDay");
					DomainPanel panel  = getHost().getDomainPanel();
					IMission mission = createDomainPanelMission("OnClick");
					// A missing allWorkDay value is sent as an empty string, so the mission
					// argument is never null.
					mission.putArg("allWorkDay", allWorkDay == null ? "" : allWorkDay);
					panel.queueTaskPack(new MissionTaskPack(panel, mission), QueueType.MAJOR);
				}
			};			

			public void activate() {			
				getHost().getView().getControl().addListener(38, clickListener);
			}

			public void deactivate() {
				getHost().getView().getControl().removeListener(38, clickListener);
			}
		});
		
		
		return list;
	}

	@Override
	public IView createView(IController controller, Container parentContentPanel)
	{
		int style = Integer.MIN_VALUE; // SWT flag bits.
		/**
		 * flat 表示外观扁平化
		 */
		String style_value = (String)controller.getModel().getValue("style");	
		// Calling equals on the literal keeps a null style value safe. Only "flat" ORs 0x200 into
		// the base style; any other value leaves Integer.MIN_VALUE unchanged.
		if ("flat".equals(style_value)) {
			style |= 0x200;			
		}
		return new AllShowCalendarView(controller, parentContentPanel, style);
	}
	
	@Override
	public void createBindings(IController controller, ComponentBinding binding, UIModel uiModel, DataModel model)
	{
		// Adds no bindings of its own beyond the base class.
		super.createBindings(controller, binding, uiModel, model);
	}

}
