/*
 * Builds a rolling label view and, when the UI model names a local data element, binds the data
 * model entry it maps to onto the label's "text" attribute. The view is created with the
 * controller and parent pane, and the bindings come after those of AbstractFeature.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.bind.ComponentBinding;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.RollingLabelView;
import cn.com.drabevia.ab.a5.runtime.data.mapping.DataView;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.adore.widget.Container;

import java.util.List;

public class RollingLabelFeature extends AbstractFeature {
    public IView createView(IController controller, Container parentContentPane)
    {
        return new RollingLabelView(controller, parentContentPane);
    }

    public List createPolicies(IController controller)
    {
        List list = super.createPolicies(controller);
        return list;
    }

    public void createBindings(IController controller, ComponentBinding componentBinding, UIModel uiModel, DataModel dataModel)
    {
        super.createBindings(controller, componentBinding, uiModel, dataModel);
        // A null or empty local name means the component has no data element, so only the bindings
        // from AbstractFeature are made.
        String localAdeName = uiModel.getLocalADEName();
        if ((localAdeName != null) && (localAdeName.length() > 0)){
            DataView dataView = controller.getDomainPanel().getTask().get(DataView.class);
            // The task's DataView turns the local name into the data model key; if that comes back
            // null or empty, no text binding is made.
            String realAdeName = dataView.viewAde(localAdeName);
            if ((realAdeName != null) && (realAdeName.length() > 0)){
                componentBinding.createAttributeBinding().data(dataModel, realAdeName).ui(uiModel, "text").commit();
            }
        }
    }
}
