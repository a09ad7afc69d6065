/*
 * Supplies a SinglePanelCompositeView for the parent pane. The return type is narrowed to that
 * concrete view, so callers holding this class get it without a cast; nothing else is overridden.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.view.SinglePanelCompositeView;
import cn.com.drabevia.adore.widget.Container;

public class SinglePanelCompositeFeature extends AbstractFeature {

    public SinglePanelCompositeView createView(IController controller, Container parentContentPane) {
        SinglePanelCompositeView view = new SinglePanelCompositeView(controller, parentContentPane);
        return view;
    }

}
