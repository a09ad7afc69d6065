/*
 * Supplies a branch chart view with style 0 and inherits all bindings and policies from
 * AbstractFeature.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.view.BranchChartView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.adore.widget.Container;

public class BranchChartFeature extends AbstractFeature {

	@Override
	public IView createView(IController controller, Container parentContentPane) {
		int style = 0;
		return new BranchChartView(controller, parentContentPane, style);
	}
}
