/*
 * Builds a message list component from a MessageListView, the base policies plus a ClickPolicy,
 * and an optional data binding for the UI model's "text" attribute. The model's local ADE name is
 * mapped to a data element name by the DataView of the domain panel's task. The attribute binding
 * is committed only when both names are non-empty; otherwise only the superclass bindings apply.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.bind.ComponentBinding;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.ClickPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.MessageListView;
import cn.com.drabevia.ab.a5.runtime.data.mapping.DataView;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.adore.widget.Container;

import java.util.List;

public class MessageListFeature extends AbstractFeature{

	/**
	 * 功能：建立view对象
	 */
	@Override
	public IView createView(IController controller,
			Container parentContentPane) {
		return new MessageListView(controller,parentContentPane);
	}

	/**
	 * 功能：建立和feature相关的原子策略
	 */
	public List createPolicies(IController controller)
	{
		List list = super.createPolicies(controller);
		list.add(new ClickPolicy());

		return list;
	}

	/**
	 * 功能：创建绑定，包括数据和属性绑定关系
	 */
    public void createBindings(IController controller,
            ComponentBinding bindings, UIModel uiModel, DataModel dataModel) {
        // The superclass bindings are made first, and this method only adds to them.
        super.createBindings(controller, bindings, uiModel, dataModel);
        
        String localAde = uiModel.getLocalADEName();
        // A null or empty local name skips the DataView lookup entirely.
        if(localAde !=null && localAde.length() > 0){

       	 DataView srv = controller.getDomainPanel().getTask().get(DataView.class);
       	 String realAde = srv.viewAde(localAde);
       	 // If the DataView maps the name to null or "", the text stays unbound; for example, a
       	 // local "x" that resolves to "" adds no binding.
       	 if(realAde !=null && realAde.length() > 0){
       		 bindings.createAttributeBinding().data(dataModel, realAde)
       		 .ui(uiModel, "text").commit();
       	 }
        }


    }
}
