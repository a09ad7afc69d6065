/*
 * Describes a tree component. It builds a TreeView with style 0 and adds a TreeSelectionPolicy to
 * the inherited policies. That policy connects the tree's select, double-click and checkbox
 * listeners.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.bind.ComponentBinding;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.TreeView;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.adore.widget.Container;

import java.util.List;

/**
 * 树组件的特征.
 *
 */
public class TreeFeature extends AbstractFeature
{

	/**
	 * {@inheritDoc}
	 * 
	 */
	public IView createView(IController controller, Container parentContentPane)
	{
		int style = 0;

		return new TreeView(controller, parentContentPane, style);
	}

	/**
	 * Adds nothing to the bindings that AbstractFeature creates.
	 */
	public void createBindings(IController controller, ComponentBinding componentBinding, 
			UIModel uiModel, DataModel dataModel)
	{
		super.createBindings(controller, componentBinding, uiModel, dataModel);
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	public List createPolicies(IController controller)
	{
		List list = super.createPolicies(controller);

		// A new policy is made on each call, so each controller gets its own policy and its own
		// listener instances.
		list.add(new TreeSelectionPolicy(this));

		return list;
	}
}
