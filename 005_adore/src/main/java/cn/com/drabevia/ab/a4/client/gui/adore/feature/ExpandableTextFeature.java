/*
 * Creates an expandable text view and binds its "text" attribute directly to the data name
 * resolved for the field, without converters. Policies update the model text from modify events.
 * While active, a listener on event type 38 queues an "OnFinish" mission on the domain panel's
 * MAJOR queue and then notifies EventTriggerManager under "selection".
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.bind.ComponentBinding;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.AbstractPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.EventTriggerManager;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.ExpandableTextSelectedPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.NormalModifyPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.task.IMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.MissionTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.ab.a4.client.gui.adore.view.ExpandableTextView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a5.runtime.data.mapping.DataView;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.IEventListener;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;

import java.util.List;

public class ExpandableTextFeature extends AbstractFeature {

	@Override
	public IView createView(IController controller, Container parentContentPane) {
		return new ExpandableTextView(controller, parentContentPane);
	}

	@Override
	public void createBindings(IController controller,
			ComponentBinding componentBinding, UIModel uiModel,
			DataModel dataModel) {
		super.createBindings(controller, componentBinding, uiModel, dataModel);

		String localAdeName = uiModel.getLocalADEName();
		if (localAdeName != null && localAdeName.length() > 0) {
			DataView dataView = controller.getDomainPanel().getTask()
					.get(DataView.class);
			// The view name returned by viewAde is used directly as the data name, with no
			// ADETransferUtil conversion, unlike the double-input feature.
			String realAdeName = dataView.viewAde(localAdeName);

			if (realAdeName != null && realAdeName.length() > 0) {
				componentBinding.createAttributeBinding().data(dataModel,
						realAdeName).ui(uiModel, "text").commit();
			}
		}
	}

	@Override
	public List createPolicies(IController controller) {
		List list = super.createPolicies(controller);
		list.add(new ExpandableTextSelectedPolicy());

		list.add(new NormalModifyPolicy(controller) {

			@Override
			protected void handleModify(Widget widget, UIModel model, Event e) {
				// The new text is taken from the event's "text" value rather than read from the
				// widget.
				String text = (String) e.getValue("text");
				model.setValue("text", text);
			}
		});
		
		list.add(new AbstractPolicy() {
			
			private IEventListener selectionListener = new IEventListener() {
				
				@Override
				public void handleEvent(Event event) {
					// The mission is queued before the "selection" trigger is notified, so trigger
					// handlers run after the queueing call has returned.
					IMission mission = createDomainPanelMission(
	                        "OnFinish");
	                getHost().getDomainPanel().queueTaskPack(
	                        new MissionTaskPack(getHost().getDomainPanel(), mission), QueueType.MAJOR);
					EventTriggerManager.getInstance().notify("selection", event, getHost());
				}
			};
			
			@Override
			public String getRole() {
				return "selection role";
			}

			@Override
			public void activate() {
				// The same listener instance is added here and removed in deactivate, so the pair
				// must be called in order to avoid leaving a stale listener.
				getHost().getView().getControl().addListener(38,
						selectionListener);
			}

			@Override
			public void deactivate() {
				getHost().getView().getControl().removeListener(38,
						selectionListener);
				
			}
		});

		return list;
	}
}
