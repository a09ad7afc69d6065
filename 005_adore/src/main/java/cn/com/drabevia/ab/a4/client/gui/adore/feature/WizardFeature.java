/*
 * Describes a wizard component. It adds a ClickPolicy to the inherited policies and builds a
 * WizardView whose style depends on the model's "style" value.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.bind.ComponentBinding;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.ClickPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.WizardView;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.adore.widget.Container;

import java.util.List;

/**
 * 向导组件的特征.
 * 
 */
public class WizardFeature extends AbstractFeature
{

    /**
     * {@inheritDoc}
     * 
     */
    public List createPolicies(IController controller)
    {
        List list = super.createPolicies(controller);

        // 增加点击的默认功能策略。
        list.add(new ClickPolicy());

        return list;
    }

    /**
     * {@inheritDoc}
     * 
     */
    public IView createView(IController controller, Container parentContentPane)
    {
        // Style stays 0 unless the controller's model holds exactly "arrow". For example, "arrow"
        // gives 73, while "Arrow", null or any other value gives 0. The null check comes first, so
        // a missing value never reaches equals.
        int style = 0;

        //处理风格设置
        String style_value = (String) controller.getModel().getValue("style");
        if (style_value != null && style_value.equals("arrow")) {
        	//风格为箭头
        	style = 73;
        }
 
        return new WizardView(controller, parentContentPane, style);
    }

    /**
     * {@inheritDoc}
     * 
     */
    public void createBindings(IController controller, ComponentBinding componentBinding, UIModel uiModel,
            DataModel dataModel)
    {
        // Adds nothing to the bindings that AbstractFeature creates.
        super.createBindings(controller, componentBinding, uiModel, dataModel);

    }
}
