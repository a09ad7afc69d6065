/*
 * Supplies an MMultiPanelCompositeView for the controller inside the given parent container.
 * Policies and bindings are left to AbstractFeature.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.MMultiPanelCompositeView;
import cn.com.drabevia.adore.widget.Container;

public class MMultiPanelCompositeFeature extends AbstractFeature{

    public IView createView(IController controller, Container parentContentPane){
    	return new MMultiPanelCompositeView(controller,parentContentPane);
    }

}
