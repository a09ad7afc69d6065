/*
 * Builds a list component from a ListView, the base policies plus four list policies, and an
 * optional data binding for the model's "text" attribute. The UI model's local ADE name is
 * resolved through the task's DataView. The binding is created only when both the local name and
 * the resolved name are non-empty.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.bind.ComponentBinding;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.ListView;
import cn.com.drabevia.ab.a5.runtime.data.mapping.DataView;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.adore.widget.Container;

import java.util.List;

public class ListFeature extends AbstractFeature{

	public List createPolicies(IController controller)
	{
		// The list policies are appended after the base ones, and each receives this feature.
		List list = super.createPolicies(controller);
		list.add(new ListSelectionPolicy(this));
		list.add(new ListDoubleClickPolicy(this));
        list.add(new ListSlidePolicy(this));
        list.add(new ListEditableFinishPolicy(this));
		return list;
	}
	

    public void createBindings(IController controller,
            ComponentBinding bindings, UIModel uiModel, DataModel dataModel) {
        super.createBindings(controller, bindings, uiModel, dataModel);
        
        String localAde = uiModel.getLocalADEName();
        if(localAde !=null && localAde.length() > 0){

       	 // Looked up only after a local name exists, so a component without one never touches the
       	 // DataView.
       	 DataView srv = controller.getDomainPanel().getTask().get(DataView.class);
       	 String realAde = srv.viewAde(localAde);
       	 if(realAde !=null && realAde.length() > 0){
       		 bindings.createAttributeBinding().data(dataModel, realAde)
       		 .ui(uiModel, "text").commit();
       	 }
        }
    }


	public IView createView(IController controller,Container parentContentPane)
	{
		return new ListView(controller,parentContentPane);
	}

}
