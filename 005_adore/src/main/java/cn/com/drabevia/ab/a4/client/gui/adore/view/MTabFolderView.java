/*
 * Wraps one MTabFolder created under the given parent, tags it with the controller's id as its
 * description, and returns that same folder as both the content pane and the control.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.adore.widget.slideSwitchTabFolder.MTabFolder;

public class MTabFolderView extends AbstractView {
	private MTabFolder tabFolder;

	public MTabFolderView(IController controller, Container parent, int style) {
		tabFolder = new MTabFolder(parent, style);
		tabFolder.setDescription(controller.getId());
	}

	@Override
	public Container getContentPane() {
		return tabFolder;
	}
	
	@Override
	public Widget getControl() {
		return tabFolder;
	}

}
