/*
 * Overrides only createView, returning a CommonTradeFilterView with style 0, so the base class's
 * policies and bindings apply unchanged.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.view.CommonTradeFilterView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.adore.widget.Container;

public class CommonTradeFilterFeature extends AbstractFeature {

	@Override
	public IView createView(IController controller,
			Container parentContentPanel) {
		return new CommonTradeFilterView(controller, parentContentPanel,
				0);
	}

}
