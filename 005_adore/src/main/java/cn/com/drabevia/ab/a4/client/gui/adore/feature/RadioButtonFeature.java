/*
 * Keeps a radio button's "checked" state in step with the rest of its group. createPolicies adds
 * one modify policy. A reset event applies the change at once. Any other event that carries a
 * checked value queues an "OnClick" mission, and the change is applied only when that task runs.
 * Applying the change sets "checked" on this model and clears it on each other radio button named
 * in the event's "otherRadios" list.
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
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.RadioButtonView;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.ab.a5.runtime.realm.ExceptionHandler;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.adore.AdoreDisplay;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.RadioButton;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.commons.csv.CsvUtil;

import java.util.List;

public class RadioButtonFeature extends AbstractFeature {
	public IView createView(IController controller, Container parentContentPane) {
		return new RadioButtonView(controller, parentContentPane);
	}
	
	public void createBindings(IController controller, ComponentBinding binding, UIModel model, DataModel data) {
		super.createBindings(controller, binding, model, data);
	}

	public List createPolicies(IController controller) {
		List ret = super.createPolicies(controller);
		ret.add(new NormalModifyPolicy(controller, 36) {
			// Ids from the CSV list are looked up on the default display. Ids that resolve to no
			// widget, or to a widget that is not a RadioButton, are skipped.
			private void handle(final UIModel model, final boolean checked, final String otherRadios) {
				model.setValue("checked", Boolean.valueOf(checked));
				// 取消组内其他的radiobutton
				if (otherRadios != null) {
					String[] tempArr = CsvUtil.csvToStringArray(otherRadios);
					for (String tmpId : tempArr) {
						Widget widget = AdoreDisplay.getDefault().byId(tmpId);
						if (widget instanceof RadioButton) {
							IController tmpController = getHost().getDomainPanel().findControllerByViewControl(
									widget);
							tmpController.getModel().setValue("checked", Boolean.valueOf(false));
						}
					}
				}
			}
			protected void handleModify(Widget widget, final UIModel model, Event event) {
				Boolean checked = ((Boolean) event.getValue("checked"));
				final String otherRadios = (String) event.getValue("otherRadios");
				// A reset updates the models directly and queues no mission.
				if (((Boolean) event.getValue("reset")).booleanValue()) {
					handle(model, checked.booleanValue(), otherRadios);
					return;
				}
				if (checked != null) {
					IMission mission = createDomainPanelMission("OnClick");
					mission.putArg("checked", checked);
					if (mission instanceof DummyMission) {
						// Only a DummyMission is given this controller's id as its required focus.
						mission.setRequisiteFocusId(controller.getId());
					}
					// This pack goes on the ALWAYS queue, unlike the MAJOR queue that the other
					// features' missions use.
					getHost().getDomainPanel().queueTaskPack(
							new MissionTaskPack(getHost().getDomainPanel(), mission) {
								// The models change here, when the queued task performs its
								// content and before the mission's own content runs, not when the
								// event arrives.
								protected void performContent() {
									handle(model, checked.booleanValue(), otherRadios);
									super.performContent();
								}

								// For a DummyMission, the failure is reported through the
								// BusyPhase of the current logic realm task with a new
								// ExceptionHandler, and the throwable is not passed on. Other
								// missions use the default failure handling.
								protected void fail(Throwable throwable) {
									if (mission instanceof DummyMission) {
										LogicRealmTask.getCurrent().get(BusyPhase.class).fail(new ExceptionHandler());
									}
									else {
										super.fail(throwable);
									}
								}
							}, QueueType.ALWAYS);
				}
			}
		});
		return ret;
	}
}
