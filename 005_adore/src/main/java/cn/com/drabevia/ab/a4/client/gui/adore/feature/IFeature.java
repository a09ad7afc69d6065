package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.bind.ComponentBinding;
import cn.com.drabevia.ab.a4.client.gui.adore.common.IAdaptable;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.adore.widget.Container;

import java.util.List;
import java.util.Properties;

/**
 * The interface of A4 panel feature.
 * 
 */
public interface IFeature extends IAdaptable
{
    /**
     * Creates UI policies.
     * @param host the controller to be decorated
     * @return the list of {@link IPolicy} objects
     */
	@SuppressWarnings("rawtypes")
	List createPolicies(IController host);

    /**
     * Creates UI view.
     * @param host the controller of the view
     * @param parent the parent container
     * @return the created {@link IView} object
     */
    IView createView(IController host, Container parent);

    /**
     * Gets the default properties of the feature.
     * @return the default {@link Properties} object
     */
    Properties getDefaultProperties();

    /**
     * Creates data bindings.
     * @param host the controller of these bindings
     * @param binding the {@link ComponentBinding} object to manipulate
     * @param model the {@link UIModel} object of the controller
     * @param dataModel the {@link DataModel} object of the controller
     */
    void createBindings(IController host, ComponentBinding binding, UIModel model, DataModel dataModel);
}
