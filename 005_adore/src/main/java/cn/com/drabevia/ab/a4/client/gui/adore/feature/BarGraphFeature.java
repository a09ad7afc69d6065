/*
 * Supplies a bar graph view created with style Integer.MIN_VALUE and keeps the inherited bindings
 * and policies unchanged.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.bind.ComponentBinding;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.view.BarGraphView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.adore.widget.Container;

import java.util.List;

public class BarGraphFeature extends AbstractFeature {

	@Override
	public IView createView(IController controller, Container parentContentPane) {
		int style = Integer.MIN_VALUE;
		return new BarGraphView(controller, parentContentPane, style);
	}
	
	@Override
	public void createBindings(IController controller, ComponentBinding componentBinding, UIModel uiModel,DataModel dataModel) {
		// This only delegates, so bindings are exactly those of AbstractFeature.
		super.createBindings(controller, componentBinding, uiModel, dataModel);
	}
	
	@Override
	public List createPolicies(IController controller) {
		// The inherited list is returned unmodified; no chart-specific policy is added.
		List list = super.createPolicies(controller);
		return list;
	}

}
