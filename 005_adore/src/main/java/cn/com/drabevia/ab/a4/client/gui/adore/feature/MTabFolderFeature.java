/*
 * Supplies an MTabFolderView for the controller and parent container. Policies and bindings are
 * left to AbstractFeature.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.MTabFolderView;
import cn.com.drabevia.adore.widget.Container;

public class MTabFolderFeature extends AbstractFeature
{

	/**
	 * 该方法用于生成与Controller对应的View对象.
	 */
	public IView createView(IController controller, Container parentContentPane)
	{
		// The view is always built with style 0; no input changes it.
		int style=0;
		return	new MTabFolderView(controller, parentContentPane,style);
	}
	
	

  
}
