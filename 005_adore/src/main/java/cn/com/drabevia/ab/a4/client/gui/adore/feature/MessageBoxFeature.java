/*
 * Builds a message box component from a MessageBoxView with style 0. Its policies are the base
 * ones plus a MessageBoxClickPolicy, which turns button responses into "OnClick" missions.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.AbstractPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.MessageBoxView;
import cn.com.drabevia.adore.widget.Container;

import java.util.List;

public class MessageBoxFeature extends AbstractFeature {

	/**
	 * 功能：构建对应的view
	 */
	@Override
	public IView createView(IController controller,
			Container parentContentPane) {
		return	new MessageBoxView(controller,parentContentPane, 0);
	}

	/**
	 * 功能：构建相应的策略
	 */
	public List<AbstractPolicy> createPolicies(IController controller)
	{
		List<AbstractPolicy> list = super.createPolicies(controller);
		
		// The policy keeps this feature. Its listener reads the host from the policy each time an
		// event arrives.
		list.add(new MessageBoxClickPolicy(this));

		return list;
	}

}
