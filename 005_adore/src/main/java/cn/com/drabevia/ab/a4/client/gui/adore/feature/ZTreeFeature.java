/*
 * Describes a ZTree component. It builds a ZTreeView with style 0 and appends one ZTreePolicy to
 * the inherited policy list, using a typed List<IPolicy> where the other features use raw lists.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.IPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.ZTreePolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.ZTreeView;
import cn.com.drabevia.adore.widget.Container;

import java.util.List;

/**
 * 树组件的特征.
 *
 */
public class ZTreeFeature extends AbstractFeature
{

	/**
	 * {@inheritDoc}
	 *
	 */
	public IView createView(IController controller, Container parentContentPane)
	{
		int style = 0;

		return new ZTreeView(controller, parentContentPane, style);
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	public List<IPolicy> createPolicies(IController controller)
	{
		List<IPolicy> list = super.createPolicies(controller);

		// A new policy is made on each call, so each controller gets its own ZTreePolicy instance.
		list.add(new ZTreePolicy());

		return list;
	}
}
