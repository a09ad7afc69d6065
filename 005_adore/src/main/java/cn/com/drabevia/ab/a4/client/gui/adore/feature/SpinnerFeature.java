/*
 * Builds a spinner view with style 0 and adds a modify policy registered with 40. Depending on
 * whether the event carries isSetMaxMin, the policy either updates the text or changes the min and
 * max bounds. Each update is applied to both the UI model and the Spinner widget. An OnChange
 * mission then goes to the domain panel's UPDATABLE queue unless it is a DummyMission.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.bind.ComponentBinding;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.NormalModifyPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.task.DummyMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.IMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.MissionTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.SpinnerView;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Spinner;
import cn.com.drabevia.adore.widget.Widget;

import java.util.List;

public class SpinnerFeature extends AbstractFeature {

    public IView createView(IController controller, Container parentContentPane) {
        int style = 0;
    	SpinnerView spv = new SpinnerView(controller, parentContentPane, style);
        return spv;
    }

    /**
     * Adds no bindings beyond the inherited ones.
     */
    public void createBindings(IController controller, ComponentBinding componentBinding, UIModel uiModel,
            DataModel dataModel) {
        super.createBindings(controller, componentBinding, uiModel, dataModel);
    }

    public List createPolicies(IController controller) {
        List policies = super.createPolicies(controller);
        policies.add(new NormalModifyPolicy(controller, 40) {

			@SuppressWarnings("boxing")
			protected void handleModify(Widget widget, UIModel model, Event event) {

				Spinner spinner = (Spinner)widget;
				
				Boolean isSetMaxMin = (Boolean)event.getValue("isSetMaxMin");
				// Any non-null isSetMaxMin, even Boolean.FALSE, takes the bounds branch; only its
				// absence means a text update.
				if (isSetMaxMin == null) { // 假如事件要求是更新text
					String text = (String)event.getValue("text");
					model.setValue("text", text);
					spinner.setText(text);
				} else {
					String minValue = (String)event.getValue("min");
					String maxValue = (String)event.getValue("max");
					// Each bound is optional and set independently. The model keeps the string
					// while the widget gets the parsed integer: min "0" with no max sets only the
					// lower bound, and a non-integer string makes Integer.valueOf throw.
					if (minValue != null) {
						model.setValue("min", minValue);
						spinner.setMinValue(Integer.valueOf(minValue));
					}
					if (maxValue != null) {
						model.setValue("max", maxValue);
						spinner.setMaxValue(Integer.valueOf(maxValue));
					}
				}
				
				IMission cloned = createDomainPanelMission("OnChange");
				
				// The model and widget are updated before this check, so a DummyMission only skips
				// the queueing.
				if (cloned instanceof DummyMission) {
					return;
				}
				DomainPanel domainPanel = getHost().getDomainPanel();
                MissionTaskPack taskPack = new MissionTaskPack(domainPanel, cloned); 
				domainPanel.queueTaskPack(taskPack, QueueType.UPDATABLE);
            }});//事件处理
		return policies;
	}
}
