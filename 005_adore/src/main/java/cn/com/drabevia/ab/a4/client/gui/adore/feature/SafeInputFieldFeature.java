/*
 * Builds a safe input field view whose style depends on the controller model's "softKeyboardType".
 * It adds a policy that copies the "text" value of each type-40 event into both the widget and the
 * UI model. It also binds the field's "text" attribute to a data model entry. To find that entry,
 * the local element name is mapped through the task's DataView and then through
 * ADETransferUtil.getRealAdeName.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.bind.AttributeBinding;
import cn.com.drabevia.ab.a4.client.gui.adore.bind.ComponentBinding;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.AbstractPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.util.ADETransferUtil;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.SafeInputFieldView;
import cn.com.drabevia.ab.a5.runtime.data.mapping.DataView;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.IEventListener;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.SafeInputField;

import java.util.List;

public class SafeInputFieldFeature extends AbstractFeature {

	public IView createView(IController controller, Container parentContentPane) {
		// The style is fixed when the view is created, so changing softKeyboardType later has no
		// effect on an existing view.
		int style = generateKeyboardStyle(controller);
		return new SafeInputFieldView(controller, parentContentPane, style);
	}

	public List createPolicies(IController controller) {
		List list = super.createPolicies(controller);
		list.add(new AbstractPolicy() {
			IEventListener listener = new IEventListener() {
				@Override
				public void handleEvent(Event event) {
					// The widget and the model each get the same text, so the displayed value and
					// the model value stay in step after the event.
					String text = (String) event.getValue("text");
					((SafeInputField) getHost().getView().getControl())
							.setText(text);
					getHost().getModel().setValue("text", text);
				}
			};

			public String getRole() {
				return "modify role";
			}

			// activate and deactivate use the same listener field, so removal after registration
			// detaches exactly that listener.
			public void activate() {
				getHost().getView().getControl()
						.addListener(40, listener);
			}

			public void deactivate() {
				getHost().getView().getControl()
						.removeListener(40, listener);
			}

		});
		return list;
	}

	public void createBindings(IController controller,
			ComponentBinding componentBinding, UIModel uiModel,
			DataModel dataModel) {
		super.createBindings(controller, componentBinding, uiModel, dataModel);
		String localAdeName = uiModel.getLocalADEName();
		// With no local name, only the bindings from AbstractFeature apply.
		if (localAdeName != null && localAdeName.length() > 0) {
			DataView dataView = controller.getDomainPanel()
					.getTask().get(DataView.class);
			String viewAdeName = dataView.viewAde(localAdeName);
			if ((viewAdeName != null) && (viewAdeName.length() > 0)) {
				// The data model key is the real name derived from the view name, not the view
				// name itself. SelectFeature uses the same two-step lookup.
				String realAdeName = ADETransferUtil
						.getRealAdeName(viewAdeName);
				AttributeBinding ab = componentBinding
						.createAttributeBinding();
				ab.data(dataModel, realAdeName);
				ab.ui(uiModel, "text").commit();
			}
		}
	}

	// Maps the soft keyboard type to the widget style bits
	private int generateKeyboardStyle(IController controller) {
		// "letter" gives 82 and "number" gives 20. Any other value, null included, gives 0, and
		// calling equals on the literal keeps a null type from throwing.
		String type = (String) controller.getModel().getValue("softKeyboardType");
		if ("letter".equals(type))
			return 82;
		if("number".equals(type))
			return 20;
		return 0;
	}

}
