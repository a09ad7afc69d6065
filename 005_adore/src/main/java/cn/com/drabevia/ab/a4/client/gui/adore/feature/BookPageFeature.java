/*
 * Supplies a tabbed sub-page view, passing style Integer.MIN_VALUE, and inherits bindings and
 * policies unchanged.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.view.BookPageView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.adore.widget.Container;

/**
 * 带标签的子页面
 */
public class BookPageFeature extends AbstractFeature{

	@Override
	public IView createView(IController controller, Container parentContentPane) {
		return new BookPageView(controller, parentContentPane, Integer.MIN_VALUE);
	}	
	
}
