/*
 * Creates a calendar combo view, binds the data behind the local ADE name to its "text" attribute,
 * and adds a modify policy. That policy copies the widget's current text into the UI model, which
 * sends user edits back through the binding to the data.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.bind.ComponentBinding;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.NormalModifyPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.view.CalendarComboView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a5.runtime.data.mapping.DataView;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.widget.CalendarCombo;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;

import java.util.List;

public class CalendarComboFeature extends AbstractFeature{
    
    @Override
    public IView createView(IController controller, Container parentContentPane) {
    	int style = 0;
		return new CalendarComboView(controller , parentContentPane , style);
    }
    
	/**
	 * 把localADEName对应的数据绑定到控件的text属性
	 */
	@Override
	public void createBindings(IController controller,ComponentBinding componentBinding, UIModel uiModel,
			DataModel dataModel) {
		// Inherited bindings are created first; the text binding is added after them only when
		// both names resolve.
		super.createBindings(controller, componentBinding, uiModel, dataModel);
		String localAdeName = uiModel.getLocalADEName();
		if(localAdeName==null || localAdeName.length()<=0){
			return;
		}
		DataView dataView = controller.getDomainPanel().getTask().get(DataView.class);
		// The real name comes from the task's DataView. A null or empty result skips the binding
		// rather than binding to nothing.
		String realAdeName = dataView.viewAde(localAdeName);
		if(realAdeName==null || realAdeName.length()<=0){
			return ;
		}
		componentBinding.createAttributeBinding().data(dataModel, realAdeName).ui(uiModel, "text").commit();
	}
	
	@Override
	public List createPolicies(IController controller) {
		List list = super.createPolicies(controller);
		// The one-argument NormalModifyPolicy constructor is used, so the triggering event type is
		// the base class's choice.
		list.add(new NormalModifyPolicy(controller){
			@Override
			protected void handleModify(Widget widget, UIModel model, Event event) {
				// The widget is cast to CalendarCombo, which assumes this view's control is always
				// a CalendarCombo.
				CalendarCombo cc = (CalendarCombo) widget;
				String text = cc.getText();//先更新model数据
				// Setting "text" on the model is the step that brings the widget's edited value
				// into the bound data.
				model.setValue("text", text);
			}
		});
		return list;
	}

}
