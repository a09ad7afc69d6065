/*
 * Creates an ELCascaderView with style 0 and inherits bindings and policies from AbstractFeature.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.view.ELCascaderView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.adore.widget.Container;

public class ELCascaderFeature extends AbstractFeature {

	@Override
	public IView createView(IController controller, Container parentContentPane) {
		return new ELCascaderView(controller, parentContentPane, 0);
	}

}
