/*
 * Supplies a float-panel composite with a FloatPanelCompositeView built with style
 * Integer.MIN_VALUE, keeps the inherited bindings unchanged, and appends an OmniLayoutPolicy after
 * the inherited policies.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.bind.ComponentBinding;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.OmniLayoutPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.view.FloatPanelCompositeView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.adore.widget.Container;

import java.util.List;

public class FloatPanelCompositeFeature extends AbstractFeature
{

	public FloatPanelCompositeFeature() {
	}

	@Override
	public IView createView(final IController host, final Container parent) {
		int style = Integer.MIN_VALUE;
		FloatPanelCompositeView view = new FloatPanelCompositeView(host, parent, style);
		return view;
	}

	@Override
	public void createBindings(IController host, ComponentBinding binding, UIModel model, DataModel dataModel) {
		super.createBindings(host, binding, model, dataModel);
	}

	@Override
	public List createPolicies(IController host) {
		List list = super.createPolicies(host);
		// A new OmniLayoutPolicy is created on each call, so each host receives its own policy
		// object rather than a shared one.
		list.add(new OmniLayoutPolicy());
		return list;
	}
}
