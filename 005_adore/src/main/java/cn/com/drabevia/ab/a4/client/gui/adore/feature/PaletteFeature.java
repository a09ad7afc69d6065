/*
 * Shows a palette view and adds a modify policy that copies the palette's right-side selection
 * into the UI model as the String array "paletteSelectedItems".
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.NormalModifyPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.PaletteView;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Palette;
import cn.com.drabevia.adore.widget.Widget;

import java.util.List;

public class PaletteFeature extends AbstractFeature {

	@Override
	public List createPolicies(IController controller) {
		List list = super.createPolicies(controller);
		list.add(new NormalModifyPolicy(controller) {
			@Override
			protected void handleModify(Widget widget, UIModel model, Event event) {
				Palette p = (Palette) widget;
				// toArray with a zero-length array returns a new array sized to the selection, so
				// an empty selection stores an empty array rather than null.
				String[] selected = p.getRightSelected().toArray(
						new String[0]);
				model.setValue("paletteSelectedItems", selected);
			}

		});
		return list;
	}
	
	@Override
	public IView createView(IController controller, Container parentContentPane) {
		return new PaletteView(controller, parentContentPane);
	}
}
