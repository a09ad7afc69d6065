/*
 * Configures a button from model flags and wires its click handling and text binding.
 * createPolicies picks a double-click or a single-click policy, never both. createView turns
 * "isLarge" and "btnStyle" into style bits. createBindings links the data named by the local ADE
 * name to the button's "text" attribute.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.bind.ComponentBinding;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.ButtonClickPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.ButtonDoubleClickPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.view.ButtonView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a5.runtime.data.mapping.DataView;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.adore.widget.Container;

import java.util.List;

/**
 * 普通按钮等，用了单击策略或双击策略
 */
public class ButtonFeature extends AbstractFeature {

	@Override
	public List createPolicies(IController controller) {
		List list = super.createPolicies(controller);
		
		Boolean doubleCick = (Boolean) controller.getModel().getValue(
				"useDoubleClickPolicy");
		// A missing (null) flag counts as false, so the single-click policy is the default.
		if (doubleCick != null && doubleCick) {
			list.add(new ButtonDoubleClickPolicy());
		} else {
			list.add(new ButtonClickPolicy());
		}
		return list;
	}

	@Override
	public IView createView(IController controller, Container parentContentPane) {
		int style = 0;
		String style_value = (String) controller.getModel().getValue(
				"btnStyle");
		Boolean isLaege = (Boolean) controller.getModel().getValue("isLarge");
		// The bits are OR-ed together. For example, isLarge true with btnStyle "flat" gives 0x400
		// | 0x200 = 0x600.
		if (isLaege != null && isLaege) {
			style |= 0x400;
		}
		// Only the exact strings "flat" or "float" add a bit, and at most one of them does; any
		// other value, or null, adds nothing.
		if ("flat".equals(style_value)) {
			style |= 0x200;
		} else if ("float".equals(style_value)) {
			style |= 0x100;
		}

		return new ButtonView(controller, parentContentPane, style);
	}
	
	/**
	 * 把localADEName对应的数据绑定到按钮的text属性
	 */
	@Override
	public void createBindings(IController controller,
			ComponentBinding componentBinding, UIModel uiModel,
			DataModel dataModel) {
		super.createBindings(controller, componentBinding, uiModel, dataModel);
		
		String localAdeName = uiModel.getLocalADEName();
		// Without a local ADE name, the button keeps only the inherited bindings.
		if(localAdeName==null || localAdeName.length()<=0){
			return;
		}
		
		DataView dataView = controller.getDomainPanel().getTask().get(DataView.class);
		// The local name is translated to the real ADE name through the task's DataView. An empty
		// or null result skips the binding.
		String realAdeName = dataView.viewAde(localAdeName);
		if(realAdeName==null || realAdeName.length()<=0){
			return ;
		}
		
		componentBinding.createAttributeBinding().data(dataModel, realAdeName).ui(uiModel, "text").commit();
	}

}
