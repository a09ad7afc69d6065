/*
 * Builds an audio view with a fixed style. It keeps the base focus and aim policies and the base
 * bindings unchanged.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.bind.ComponentBinding;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.view.AudioView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.adore.widget.Container;

import java.util.List;

public class AudioFeature extends AbstractFeature {	
	
	@Override
	public IView createView(IController controller, Container parentContentPane) {
		
		// No model value affects the style.
		int style = Integer.MIN_VALUE; // SWT flag bits.	
		return new AudioView( controller, parentContentPane, style);
	}

	@Override
	public void createBindings(IController controller, ComponentBinding binding, UIModel uiModel, DataModel model) {
		super.createBindings(controller, binding, uiModel, model);
	}
	
	@Override
	public List createPolicies(IController controller) {
		List list = super.createPolicies(controller);
		
		// Only the two base policies are returned.
		return list;
	}

}
