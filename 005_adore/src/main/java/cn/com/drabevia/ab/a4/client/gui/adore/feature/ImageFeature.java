/*
 * Supplies an image component whose view style is built from the UI model's "zoom", "float" and
 * "style" values. It keeps the inherited bindings and appends an ImageClickPolicy to the inherited
 * policies.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.bind.ComponentBinding;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.ImageClickPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.ImageView;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.adore.widget.Container;

import java.util.List;

public class ImageFeature extends AbstractFeature
{
    public ImageFeature() {
    }

    @Override
    public IView createView(final IController host, final Container parent) {
        int style = 0;

        // check ide properties
        UIModel model = host.getModel();
        // A missing "zoom" or "float" value counts as false and leaves its bit clear; the casts
        // expect Boolean and String values in the model.
        Boolean zoom = (Boolean) model.getValue("zoom");
        if (zoom != null && zoom)
            style |= 0x20;

        Boolean _float = (Boolean) model.getValue("float");
        if (_float != null && _float)
            style |= 0x100;
        String ideStyleTest = (String) model.getValue("style");
        if (ideStyleTest != null) {
            // The style text is split on single spaces and only the "border" token has an effect;
            // unknown or empty tokens fall to default. For example, "border bold" with zoom true
            // gives 0x20 | 0x80 = 0xA0.
            String[] ideStyleTags = ideStyleTest.split(" ");
            for (String subStyleText:ideStyleTags) {
                switch (subStyleText) {
					case "border":
						style |= 0x80;
						break;
					default:
						break;
                }
            }
        }

        ImageView view = new ImageView(host, parent, style);
        return view;
    }

    @Override
    public void createBindings(IController host, ComponentBinding binding, UIModel model, DataModel dataModel) {
        super.createBindings(host, binding, model, dataModel);
    }

    @Override
    public List createPolicies(IController host) {
        List list = super.createPolicies(host);
        list.add(new ImageClickPolicy());
        return list;
    }
}
