/*
 * Supplies an HTML fragment component by building an HTMLFragmentView with style 0; bindings and
 * policies are inherited unchanged from AbstractFeature.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.view.HTMLFragmentView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.adore.widget.Container;

public class HTMLFragmentFeature extends AbstractFeature {
	/**
	 * Instantiates an {@link HTMLFragmentFeature} object.
	 * 
	 */
	public HTMLFragmentFeature() {
	}

	/**
	 * @see cn.com.drabevia.ab.a4.client.gui.adore.feature.AbstractFeature#createView(cn.com.drabevia.ab.a4.client.gui.adore.controller.IController,
	 * cn.com.drabevia.adore.widget.Container)
	 */
	public IView createView(IController host, Container parentContentPane) {
		// Style 0 sets no style bits, in contrast to the Integer.MIN_VALUE used by the flat-tree
		// and float-panel features.
		int style = 0;
		HTMLFragmentView view = new HTMLFragmentView(host, parentContentPane, style);
		return view;
	}
}
