/*
 * Reuses the check-button feature for a switch: the view is a CheckButtonView built with 33, and
 * the inherited isSwitch flag is set to true before the view is constructed.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.view.CheckButtonView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.adore.widget.Container;

/**
 * [开关]组件
 * 
 */
public class SwitchFeature extends CheckButtonFeature
{
	
	public IView createView ( IController controller, 
								 Container parentContentPane )
	{
		isSwitch = true;
		CheckButtonView cbv = new CheckButtonView(controller, parentContentPane, 33);
		return cbv;
	}
}
