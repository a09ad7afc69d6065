/*
 * Supplies a text-area view for a multi-line text component. It adds two policies: one copies the
 * widget's text into the UI model's "text" value on modification, and the other is a highlight
 * policy. It also binds that "text" value to a data-model entry whose name is resolved from the
 * component's local name through the task's DataView. The bindings are added after the base
 * class's own bindings.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.bind.ComponentBinding;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.HighLightPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.NormalModifyPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.TextAreaView;
import cn.com.drabevia.ab.a5.runtime.data.mapping.DataView;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.TextArea;
import cn.com.drabevia.adore.widget.Widget;

import java.util.List;

public class MultiLineTextFeature extends AbstractFeature{
	private static String WRAP = "wrap";
	@Override
	public IView createView(IController controller, Container parentContentPane) {	
		return new TextAreaView(controller, parentContentPane);
	}
	
	@Override
	public List createPolicies(IController controller) {
		// The base policies come first, so the two added here end up at the end of the list.
		List list = super.createPolicies(controller);
		list.add(new NormalModifyPolicy(controller) {
			@Override
			protected void handleModify(Widget widget, UIModel model, Event event) {
				TextArea text = (TextArea) widget;
				// A hidden text area is skipped, so its text never overwrites the model's "text"
				// value.
				if (!text.isVisible()) {
					return;
				}
				model.setValue("text", text.getText());
			}
		});
		list.add(new HighLightPolicy());
		return list;
	}

	@Override
	public void createBindings(IController controller,ComponentBinding componentBinding,UIModel uiModel,DataModel dataModel){
		super.createBindings(controller, componentBinding, uiModel, dataModel);
		String localAdeName = uiModel.getLocalADEName();
		// With a null or empty local name, only the base bindings exist and "text" stays unbound.
		if(localAdeName!=null && localAdeName.length()>0){
			DataView dataView = controller.getDomainPanel().getTask().get(DataView.class);
			// viewAde maps the local name to the data-model name; a null or empty result also
			// leaves "text" unbound.
			String realAdeName = dataView.viewAde(localAdeName);
			if(realAdeName!=null && realAdeName.length()>0){
				componentBinding.createAttributeBinding().data(dataModel, realAdeName).ui(uiModel, "text").setUseDefault(true).commit();
			}
		}
	}
}
