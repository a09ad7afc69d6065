/*
 * Callback that moves focus handling from the focused controller to a child controller.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.adapter.view;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;

public interface IChildFocusUpdater {
	public void updateFocusForChild(IController currentFocusedController, IController childController);
}
