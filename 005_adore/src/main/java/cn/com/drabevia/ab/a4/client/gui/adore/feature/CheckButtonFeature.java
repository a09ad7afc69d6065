/*
 * Builds a check button view and turns its event-type-36 modifications into queued missions that
 * also record the checked state in the UI model. The NormalModifyPolicy reads "checked" as a
 * string, makes it a boolean mission argument, and queues a MissionTaskPack on the MAJOR queue
 * whose performContent writes that boolean to the model's "checked" value before running the
 * mission. createBindings ties the data field found through DataView to the UI model's "text"
 * value.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.bind.ComponentBinding;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.NormalModifyPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.task.BusyPhase;
import cn.com.drabevia.ab.a4.client.gui.adore.task.DummyMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.IMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.MissionTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.ab.a4.client.gui.adore.view.CheckButtonView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a5.runtime.data.mapping.DataView;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.ab.a5.runtime.realm.ExceptionHandler;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;

import java.util.List;

public class CheckButtonFeature extends AbstractFeature {

	/**
	 * Picks the mission name, OnChange when true and OnClick when false; it starts false.
	 */
	protected boolean isSwitch = false;

	@Override
	public IView createView(IController controller, Container parentContentPanel) {
		return new CheckButtonView(controller, parentContentPanel, 0);
	}

	public List createPolicies(final IController controller) {
		List list = super.createPolicies(controller);
		NormalModifyPolicy policy = new NormalModifyPolicy(controller,
				36) {
			protected void handleModify(Widget control, final UIModel model,
					Event event) {
				final String checked = (String) event.getValue("checked");
				// An event without a "checked" value queues nothing and leaves the model
				// unchanged.
				if (checked != null) {
					IMission mission = createDomainPanelMission(isSwitch ? "OnChange"
							: "OnClick");
					// Only the exact string "true" gives true; "TRUE" or "1" give false.
					mission.putArg("checked", "true".equals(checked) ? true : false);
					// Only a DummyMission is given the controller's id as its requisite focus id.
					if (mission instanceof DummyMission) {
						mission.setRequisiteFocusId(controller.getId());
					}
					getHost().getDomainPanel().queueTaskPack(
							new MissionTaskPack(getHost().getDomainPanel(),
									mission) {
								protected void performContent() {
									// The model is updated inside the task and before
									// super.performContent, so it already holds the new state when
									// the mission runs.
									model.setValue("checked", new Boolean("true".equals(checked) ? true : false));
									super.performContent();
								}

								protected void fail(Throwable exp) {
									// For a DummyMission the failure goes to the current
									// LogicRealmTask's BusyPhase with a new ExceptionHandler, and
									// exp is not passed on; other missions use the base fail.
									if (this.mission instanceof DummyMission) {
										BusyPhase phase = LogicRealmTask
												.getCurrent().get(
														BusyPhase.class);
										phase
												.fail(new ExceptionHandler());
									} else {
										super.fail(exp);
									}
								}
							}, QueueType.MAJOR);
				}
			}
		};
		list.add(policy);
		return list;
	}

	public void createBindings(IController controller,
			ComponentBinding componentBinding, UIModel uiModel,
			DataModel dataModel) {
		super.createBindings(controller, componentBinding, uiModel, dataModel);

		String localAdeName = uiModel.getLocalADEName();
		if (localAdeName != null && localAdeName.length() > 0) {
			DataView dataView = controller.getDomainPanel()
					.getTask().get(DataView.class);
			// Unlike CardPasswordFeature, the mapped name is used directly, with no getRealAdeName
			// step and no converters.
			String realAdeName = dataView.viewAde(localAdeName);
			if (realAdeName != null && realAdeName.length() > 0) {
				componentBinding.createAttributeBinding().data(dataModel,
						realAdeName).ui(uiModel, "text").commit();
			}
		}
	}
}
