/*
 * Supplies a SimpleRatioView built from the controller and parent pane; policies and bindings are
 * whatever AbstractFeature provides, since neither is overridden here.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.SimpleRatioView;
import cn.com.drabevia.adore.widget.Container;

public class SimpleRatioFeature extends AbstractFeature {

    public IView createView(IController controller, Container parentContentPane) {
        return new SimpleRatioView(controller, parentContentPane);
    }

}
