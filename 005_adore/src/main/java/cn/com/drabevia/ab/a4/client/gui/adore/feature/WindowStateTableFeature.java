/*
 * Describes a state table component by building a WindowStateTableView with style 0. Bindings and
 * policies come from AbstractFeature unchanged.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.WindowStateTableView;
import cn.com.drabevia.adore.widget.Container;

/**
 * 状态栏组件的特征.
 * 
 */
public class WindowStateTableFeature extends AbstractFeature
{

    /**
     * {@inheritDoc}
     * 
     */
    public IView createView(IController controller, Container parentContentPane)
    {
        int style = 0;

        return new WindowStateTableView(controller, parentContentPane, style);
    }


}
