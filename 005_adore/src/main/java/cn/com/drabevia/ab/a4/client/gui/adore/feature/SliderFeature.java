/*
 * Builds a slider view and turns each value event into a model update plus an OnChange mission. It
 * also binds the UI model's text attribute to a data-model key built from the domain panel's
 * target id, the model id and "text". The handler writes the parsed number into that same text
 * attribute before queueing the mission.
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
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.SliderView;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.ab.a4.pub.trade.protocol.DataModelKeys;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;

import java.util.List;

public class SliderFeature extends AbstractFeature {

    public IView createView(IController controller, Container parentContentPane) {
        return new SliderView(controller, parentContentPane);
    }

	public List createPolicies(IController controller) {
        List policies = super.createPolicies(controller);
        policies.add(new NormalModifyPolicy(controller, 40) {

			protected void handleModify(Widget widget, UIModel model, Event event) {
                String value=(String)event.getValue("value");
				// Events without a value are ignored; a value that is not a number makes
				// parseFloat throw NumberFormatException.
				if(value!=null){
					Float fValue=Float.parseFloat(value);
					// intValue truncates toward zero: "3.7" gives 3.7f and 3, and "-2.5" gives
					// -2.5f and -2.
					Integer iValue=fValue.intValue();
					// The model receives the Float, not the original string.
					model.setValue("text", fValue);
					IMission cloned = createDomainPanelMission("OnChange");
					cloned.putArg("text", fValue).putArg("intValue", iValue);
					DomainPanel domainPanel = getHost().getDomainPanel();
                    MissionTaskPack taskPack = new MissionTaskPack(domainPanel, cloned); 
					domainPanel.queueTaskPack(taskPack, QueueType.MAJOR);
				}
			}});//事件处理
		return policies;
	}
    

    public void createBindings(IController controller, ComponentBinding componentBinding, UIModel uiModel,
            DataModel dataModel) {
        super.createBindings(controller, componentBinding, uiModel, dataModel);
        // The super call runs first, so the base bindings exist before this extra text binding is
        // committed.
        componentBinding.createAttributeBinding()
                .data(dataModel,DataModelKeys.toUIComponentAttribute(controller.getDomainPanel().getTargetId(), uiModel.getId(), "text"))
                .ui(uiModel, "text").commit();
    }
}
