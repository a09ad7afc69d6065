/*
 * Builds a ClockView whose style depends on the model's "style" value; the bindings and policies
 * are those of the base class.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.bind.ComponentBinding;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.view.ClockView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.adore.widget.Container;

import java.util.List;

public class ClockFeature extends AbstractFeature {

	public IView createView(IController controller, Container parentContentPanel) {
		int style = 0;
		String style_value = (String) controller.getModel().getValue(
				"style");
		// The match ignores case; any other value, or none, keeps style 0.
		if ("Graphics".equalsIgnoreCase(style_value)) {
			style = 81;
		}
		// The high bit is set in both cases, so "graphics" gives 81 | 0x80000000 and any other
		// value gives 0x80000000.
		style |= 0x80000000;
		return new ClockView(controller, parentContentPanel, style);
	}

	public void createBindings(IController controller,
			ComponentBinding componentBinding, UIModel uiModel,
			DataModel dataModel) {
		super.createBindings(controller, componentBinding, uiModel, dataModel);
	}

	public List createPolicies(IController controller) {
		List list = super.createPolicies(controller);
		return list;
	}
}
