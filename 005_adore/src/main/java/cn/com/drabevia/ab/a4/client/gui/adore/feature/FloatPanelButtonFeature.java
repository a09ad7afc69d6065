/*
 * Supplies a float-panel button with a FloatPanelButtonView built with style Integer.MIN_VALUE. It
 * adds a binding from the UI model's "text" attribute to the data attribute that the task's
 * DataView maps from the component's local ADE name. Its policies are exactly those the superclass
 * creates.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.bind.ComponentBinding;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.view.FloatPanelButtonView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a5.runtime.data.mapping.DataView;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.adore.widget.Container;

import java.util.List;

public class FloatPanelButtonFeature extends AbstractFeature
{

	public FloatPanelButtonFeature() {
	}

	@Override
	public IView createView(final IController host, final Container parent) {
		int style = Integer.MIN_VALUE;
		FloatPanelButtonView view = new FloatPanelButtonView(host, parent, style);
		return view;
	}

	@Override
	public void createBindings(IController host, ComponentBinding binding, UIModel model, DataModel dataModel) {
		super.createBindings(host, binding, model, dataModel);
		String ade = model.getLocalADEName();
		// Both the ADE name and its mapped attribute must be non-null and non-empty; otherwise
		// only the inherited bindings apply and the "text" attribute stays unbound here.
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
		return list;
	}
}
