/*
 * Factory that builds the view for a controller inside a given parent container.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.adapter.view;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.adore.widget.Container;

public interface IChildViewCreater {
	public IView createChildView(Container parentContainer, IController controller);
}
