/*
 * Supplies a label view, a ClickPolicy added to the inherited policies, and an attribute binding
 * from the data model to the label's "text". The local ADE name is translated through the task's
 * DataView, and nothing is bound when either the local or the translated name is null or
 * zero-length.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.bind.ComponentBinding;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.ClickPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.LabelView;
import cn.com.drabevia.ab.a5.runtime.data.mapping.DataView;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.adore.widget.Container;

import java.util.List;

/**
 * 标签控件功能
 * 
 * 表示了控件对应的几种相关的功能，例如，控件相关的策略，视图类型等
 */
public class LabelFeature extends AbstractFeature{

	/**
	 * 创建视图
	 */
	public IView createView(IController controller,Container parentContentPane){
		return new LabelView(controller,parentContentPane);
	}

	@Override
	public void createBindings(IController controller, ComponentBinding binding, UIModel uiModel, DataModel dataModel){
		super.createBindings(controller, binding, uiModel, dataModel);
		String adeName = uiModel.getLocalADEName();
		if(adeName == null || adeName.length() <= 0){
			return;
		}
		DataView dataView = controller.getDomainPanel().getTask().get(DataView.class);
		adeName = dataView.viewAde(adeName);
		if(adeName == null || adeName.length() <= 0)
			return;
		// The only difference from the list feature's binding is setUseDefault(true).
		binding.createAttributeBinding().data(dataModel, adeName).ui(uiModel, "text")
				.setUseDefault(true).commit();
	}

	/**
	 * 设置 对应的策略
	 */
	public List createPolicies(IController controller){
		List list = super.createPolicies(controller);
		// This is the label's only policy beyond the inherited ones.
		list.add(new ClickPolicy());
		return list;
	}
	
}
