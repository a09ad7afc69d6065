/*
 * Supplies a flat-tree component with its view, a data binding and a selection policy. createView
 * builds a FlatTreeView with style Integer.MIN_VALUE. createBindings adds to the inherited
 * bindings a link from the UI model's "text" attribute to the data attribute that the task's
 * DataView maps from the component's local ADE name. createPolicies appends a policy that, while
 * active, listens for event type 38 on the view's control. On such an event it copies the selected
 * item into "text" and queues an "OnClick" mission carrying that item on the domain panel's MAJOR
 * queue.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.bind.ComponentBinding;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.AbstractPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.task.IMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.MissionTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.ab.a4.client.gui.adore.view.FlatTreeView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a5.runtime.data.mapping.DataView;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.IEventListener;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.FlatTree;
import cn.com.drabevia.adore.widget.Widget;

import java.util.List;

public class FlatTreeFeature extends AbstractFeature {
	public FlatTreeFeature() {
	}

	@Override
	public IView createView(final IController host, final Container parent) {
		int style = Integer.MIN_VALUE;
		FlatTreeView view = new FlatTreeView(host, parent, style);
		return view;
	}

	@Override
	public void createBindings(IController host, ComponentBinding binding, UIModel model, DataModel dataModel) {
		// The inherited bindings are set up first; the "text" binding below is added on top of
		// them.
		super.createBindings(host, binding, model, dataModel);
		String ade = model.getLocalADEName();
		// An absent or empty ADE name, or a null or empty mapped attribute, skips the "text"
		// binding and leaves only the inherited bindings.
		if (ade != null && ade.length() > 0) {
			DataView dataView = host.getDomainPanel().getTask().get(DataView.class);
			String attr = dataView.viewAde(ade);
			if (attr != null && attr.length() > 0)
				binding.createAttributeBinding().data(dataModel, attr).ui(model, "text").commit();
		}
	}

	@Override
	public List createPolicies(IController host) {
		List list = super.createPolicies(host);
		list.add(new AbstractPolicy() {
			@Override
			public String getRole() {
				return "selection role";
			}

			@Override
			public void activate() {
				// activate and deactivate look up the control through the host each time, so the
				// view must exist, and both use the same listener field so that removal matches
				// registration.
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
					if (event.getSource() instanceof FlatTree) {
						String item = ((FlatTree) event.getSource()).getSelectItem();
						// A null selection leaves both the model and the queue untouched.
						if (item != null) {
							// The model's "text" value is set before the mission is queued.
							getHost().getModel().setValue("text", item);

							IMission mission = createDomainPanelMission("OnClick");
							mission.putArg("item", item);
							getHost().getDomainPanel().queueTaskPack(new MissionTaskPack(getHost().getDomainPanel(), mission), QueueType.MAJOR);
						}
					}
				}
			};

		});
		return list;
	}
}
