/*
 * Builds a text component from a MindTextView, the base policies plus an inline
 * NormalModifyPolicy, and an optional data binding for the model's "text" attribute. The modify
 * policy copies the event's "text" value into the UI model. When the local ADE name resolves
 * through the task's DataView to a non-empty data element name, that model attribute is bound to
 * the data element.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.bind.ComponentBinding;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.NormalModifyPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.MindTextView;
import cn.com.drabevia.ab.a5.runtime.data.mapping.DataView;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;

import java.util.List;

public class MindTextFeature extends AbstractFeature {

	@Override
	public List createPolicies(IController controller) {
		List list = super.createPolicies(controller);
		// The anonymous subclass overrides only handleModify; everything NormalModifyPolicy does
		// around that call is inherited.
		list.add(new NormalModifyPolicy(controller) {

			@Override
			protected void handleModify(Widget widget, UIModel model, Event event) {
				// The value must be a String or null for the cast to succeed, and a null is passed
				// to the model unchanged.
				String s = (String) event.getValue("text");
				model.setValue("text", s);
			}
		});
		return list;
	}

	@Override
	public IView createView(IController controller, Container parentContentPane) {
		return new MindTextView(controller, parentContentPane);
	}

	public void createBindings(IController controller,
			ComponentBinding bindings, UIModel uiModel, DataModel dataModel) {
		super.createBindings(controller, bindings, uiModel, dataModel);

		String localAde = uiModel.getLocalADEName();
		// A null or empty local name skips the lookup and adds no binding.
		if (localAde != null && localAde.length() > 0) {

			DataView srv = controller.getDomainPanel()
					.getTask().get(DataView.class);
			String realAde = srv.viewAde(localAde);
			// Only a non-empty resolved name produces a committed binding; otherwise only the
			// superclass bindings exist.
			if (realAde != null && realAde.length() > 0) {
				bindings.createAttributeBinding().data(dataModel, realAde)
						.ui(uiModel, "text").commit();
			}
		}

	}
	

	
}
