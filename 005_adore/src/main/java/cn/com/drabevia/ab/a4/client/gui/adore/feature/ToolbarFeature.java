/*
 * Supplies a toolbar: its view is a ToolbarView built with style 32, and its policies are the
 * inherited ones with an OmniLayoutPolicy appended at the end.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.OmniLayoutPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.ToolbarView;
import cn.com.drabevia.adore.widget.Container;

import java.util.List;

public class ToolbarFeature extends AbstractFeature {

	@Override
	public List createPolicies(IController controller) {
		List list = super.createPolicies(controller);
		list.add(new OmniLayoutPolicy());
		return list;
	}

	@Override
	public IView createView(IController controller, Container parentContentPane) {
		int style = 32;
		return new ToolbarView(controller, parentContentPane, style);
	}

}
