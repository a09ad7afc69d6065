/*
 * Supplies a tabbed content-page view, passing style Integer.MIN_VALUE, and inherits every other
 * behaviour.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.view.BookCompositeView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.adore.widget.Container;

/**
 * 带标签的内容页
 */
public class BookCompositeFeature extends AbstractFeature{

	@Override
	public IView createView(IController controller, Container parentContentPane) {
		return new BookCompositeView(controller, parentContentPane, Integer.MIN_VALUE);
	}
}
