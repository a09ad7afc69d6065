/*
 * Describes a window queue component. It builds a WindowQueueView with style Integer.MIN_VALUE and
 * keeps the inherited bindings and policies without adding any.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.bind.ComponentBinding;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.WindowQueueView;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.adore.widget.Container;

import java.util.List;

/**
 * 窗口队列组件的特征.
 * 
 */
public class WindowQueueFeature extends AbstractFeature
{

    /**
     * {@inheritDoc}
     * 
     */
    public IView createView(IController controller, Container parentContentPane)
    {
        // Where the other features pass 0, this one passes Integer.MIN_VALUE, the int with only
        // the sign bit set.
        int style = Integer.MIN_VALUE;

        return new WindowQueueView(controller, parentContentPane, style);
    }

    /**
     * {@inheritDoc}
     * 
     */
    public void createBindings(IController controller, ComponentBinding componentBinding, 
            UIModel uiModel, DataModel dataModel)
    {
        super.createBindings(controller, componentBinding, uiModel, dataModel);


    }

    /**
     * {@inheritDoc}
     * 
     */
    public List createPolicies(IController controller)
    {
        // Returns the superclass list unchanged, so this component gets no policies of its own.
        List list = super.createPolicies(controller);


        return list;
    }
}
