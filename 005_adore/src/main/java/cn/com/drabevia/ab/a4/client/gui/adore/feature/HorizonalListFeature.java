/*
 * Supplies a horizontal list component with a HorizonalListView, two event policies and two "text"
 * bindings. The "HorizonalListClick" policy reacts to event type 38 from a HorizonalList source:
 * it writes the selected item into the model's "text" value and queues an "OnClick" mission with
 * that item. The "Slide" policy maps event types 65 and 66 to "OnSlideDown" and "OnSlideUp"
 * missions. All missions go to the domain panel's MAJOR queue. createBindings adds an optional
 * ADE-mapped binding and an unconditional binding on a key built from the panel's target id and
 * the component id.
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
import cn.com.drabevia.ab.a4.client.gui.adore.view.HorizonalListView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a5.runtime.data.mapping.DataView;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.ab.a4.pub.trade.protocol.DataModelKeys;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.IEventListener;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.adore.widget.transfernetwork.HorizonalList;

import java.util.List;

public class HorizonalListFeature extends AbstractFeature {
	/**
	 * Instantiates an {@link HorizonalListFeature} object.
	 * 
	 */
	public HorizonalListFeature() {
		super();
	}

	/**
	 * @see cn.com.drabevia.ab.a4.client.gui.adore.feature.AbstractFeature#createView(cn.com.drabevia.ab.a4.client.gui.adore.controller.IController,
	 * Container)
	 */
	public IView createView(IController host, Container parentContentPane) {
		return new HorizonalListView(host, parentContentPane);
	}

	@Override
	public List createPolicies(IController host) {
		List list = super.createPolicies(host);
		// This policy's listener is a field set at construction, so activate and deactivate
		// register and remove the same instance.
		list.add(new AbstractPolicy() {
			@Override
			public String getRole() {
				return "HorizonalListClick";
			}

			@Override
			public void activate() {
				Widget w = getHost().getView().getControl();
				w.addListener(38, eventListener);
			}

			@Override
			public void deactivate() {
				Widget w = getHost().getView().getControl();
				w.removeListener(38, eventListener);
			}

			IEventListener eventListener = new IEventListener() {
				public void handleEvent(Event event) {
					// Events from other sources are ignored, and the cast below is reached only
					// after the type check passes.
					if (event.getSource() instanceof HorizonalList) {
						String item = ((HorizonalList) event.getSource()).getSelectItem();
						// A null selection neither changes the model nor queues a mission.
						if (item != null) {
							getHost().getModel().setValue("text", item);

							IMission mission = createDomainPanelMission("OnClick");
							mission.putArg("item", item);
							getHost().getDomainPanel().queueTaskPack(new MissionTaskPack(getHost().getDomainPanel(), mission), QueueType.MAJOR);
						}
					}
				}
			};

		});

		// Each slide listener queues a mission with no arguments and does not inspect the event
		// itself.
		list.add(new AbstractPolicy() {
			private IEventListener slideDownListener = new IEventListener() {
				public void handleEvent(Event event) {
					DomainPanel panel = getHost().getDomainPanel();
					IMission mission = createDomainPanelMission("OnSlideDown");
					panel.queueTaskPack(new MissionTaskPack(panel, mission), QueueType.MAJOR);
				}
			};

			private IEventListener slideUpListener = new IEventListener() {
				public void handleEvent(Event event) {
					DomainPanel panel = getHost().getDomainPanel();
					IMission mission = createDomainPanelMission("OnSlideUp");
					panel.queueTaskPack(new MissionTaskPack(panel, mission), QueueType.MAJOR);
				}
			};

			public String getRole() {
				return "Slide";
			}

			// Event type 65 goes to the slide-down listener and 66 to the slide-up listener;
			// deactivate must remove the same pairs to detach both.
			public void activate() {
				getHost().getView().getControl().addListener(65, slideDownListener);
				getHost().getView().getControl().addListener(66, slideUpListener);
			}

			public void deactivate() {
				getHost().getView().getControl().removeListener(65, slideDownListener);
				getHost().getView().getControl().removeListener(66, slideUpListener);
			}
		});

		return list;
	}

	@Override
	public void createBindings(IController host, ComponentBinding binding, UIModel model, DataModel dataModel) {
		super.createBindings(host, binding, model, dataModel);
		String ade = model.getLocalADEName();
		if (ade != null && ade.length() > 0) {
			DataView dataView = host.getDomainPanel().getTask().get(DataView.class);
			String attr = dataView.viewAde(ade);
			if (attr != null && attr.length() > 0)
				binding.createAttributeBinding().data(dataModel, attr).ui(model, "text").commit();
		}

		// This binding is made even when the ADE mapping above is skipped. It binds "text" to the
		// key that DataModelKeys builds from the target id, the model id and "text", so when an
		// ADE attribute exists, "text" ends up with two bindings.
		binding.createAttributeBinding()
				.data(dataModel, DataModelKeys.toUIComponentAttribute(host.getDomainPanel().getTargetId(), model.getId(), "text"))
				.ui(model, "text").commit();

	}

}
