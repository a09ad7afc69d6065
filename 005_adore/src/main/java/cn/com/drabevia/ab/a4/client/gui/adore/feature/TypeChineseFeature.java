package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.TypeChineseView;
import cn.com.drabevia.adore.widget.Container;

/**
 * Builds the view for this component. createView makes a TypeChineseView with style 0, keeps it in
 * a field and returns it. Policies and bindings are the inherited ones.
 */
public class TypeChineseFeature extends AbstractFeature {
	private TypeChineseView typeChineseView;

	@Override
	public IView createView(IController controller, Container parentContentPane) {
		typeChineseView = new TypeChineseView(controller, parentContentPane, 0);
		return typeChineseView;
	}

}
