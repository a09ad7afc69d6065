/*
 * Creates the QR code generator view with style 0. It defines no policies or bindings of its own,
 * so it uses the ones inherited from AbstractFeature.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.QRCodeGeneratorView;
import cn.com.drabevia.adore.widget.Container;

public class QRCodeGeneratorFeature extends AbstractFeature {

    public IView createView(IController controller, Container parentContentPane) {
        int style = 0;
        return new QRCodeGeneratorView(controller, parentContentPane, style);
    }
}
