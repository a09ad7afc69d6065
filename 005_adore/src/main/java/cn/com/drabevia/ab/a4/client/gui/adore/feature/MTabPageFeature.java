/*
 * Builds a tab page from an MTabPageView created with style 0, plus the base policies and one
 * added OmniLayoutPolicy.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.OmniLayoutPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.MTabPageView;
import cn.com.drabevia.adore.widget.Container;

import java.util.List;

/**
 * 
 * tab页的绘制
 *
 */
public class MTabPageFeature extends AbstractFeature{
	public List createPolicies(IController controller)
	{
		List list = super.createPolicies(controller);
		// Appended after the base policies. Unlike the list policies, it is built without a
		// reference to this feature.
		list.add(new OmniLayoutPolicy());
		return list;
	}
	
	public IView createView(IController controller, Container parentContentPane)
	{
		int style=0;
		return	new MTabPageView(controller,parentContentPane,style);
	}
}
