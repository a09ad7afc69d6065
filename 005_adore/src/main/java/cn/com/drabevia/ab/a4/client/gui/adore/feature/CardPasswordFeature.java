/*
 * Supplies a card-password widget: it builds a CardPasswordView, adds one policy that copies the
 * password carried by a control event into the UI model's "text" value, and binds that "text"
 * value to a data-model field. The data field is found by mapping the model's local ADE name
 * through the task's DataView and then through ADETransferUtil.getRealAdeName. Values crossing the
 * binding are converted by ADETransferUtil in both directions. The listener only acts between
 * activate and deactivate, which add it to and remove it from the view's control for event type
 * 40.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.bind.AttributeBinding;
import cn.com.drabevia.ab.a4.client.gui.adore.bind.ComponentBinding;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.AbstractPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.util.ADETransferUtil;
import cn.com.drabevia.ab.a4.client.gui.adore.view.CardPasswordView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a5.runtime.data.mapping.DataView;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.IEventListener;
import cn.com.drabevia.adore.widget.Container;

import java.util.List;

import org.eclipse.core.databinding.UpdateValueStrategy;

public class CardPasswordFeature extends AbstractFeature {

	@Override
	public IView createView(IController controller, Container parentContentPanel) {
		// No style bits are taken from the model; the view always gets 0.
		int style = 0;
		return new CardPasswordView(controller, parentContentPanel, style);
	}

	@Override
	public List createPolicies(final IController controller) {
		// The base class's policies are kept and this one is appended to that list.
		List list = super.createPolicies(controller);
		list.add(new AbstractPolicy() {

			private IEventListener listener = new IEventListener() {

				@Override
				public void handleEvent(Event event) {
					// The password lands under "text", the same UI-model key that createBindings
					// ties to the data model.
					String password = (String) event.getValue("password");
					getHost().getModel().setValue("text", password);
				}
			};

			public String getRole() {
				return "CardPasswrodInputFinished";
			}

			public void activate() {
				// The listener is held in a field so that deactivate removes the same instance
				// that activate registered.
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
			ComponentBinding componentBinding, final UIModel uiModel,
			final DataModel dataModel) {
		super.createBindings(controller, componentBinding, uiModel, dataModel);

		String localAdeName = uiModel.getLocalADEName();
		// Without a non-empty local ADE name no binding is made and "text" stays unbound.
		if (localAdeName != null && localAdeName.length() > 0) {
			DataView dataView = controller.getDomainPanel()
					.getTask().get(DataView.class);
			// A null or empty mapped name also skips the binding.
			final String viewAdeName = dataView.viewAde(localAdeName);
			if (viewAdeName != null && viewAdeName.length() > 0) {
				// The data side is keyed by the real name, while both converters receive the real
				// and the mapped names.
				final String realAdeName = ADETransferUtil
						.getRealAdeName(viewAdeName);
				AttributeBinding ab = componentBinding.createAttributeBinding();
				ab.data(dataModel, realAdeName);
				ab.ui(uiModel, "text");
				ab.setUseDefault(true);
				// Both strategies delegate to ADETransferUtil, which is why the names and
				// dataModel are final locals captured here.
				UpdateValueStrategy targetToModel = new UpdateValueStrategy() {
					public Object convert(Object value) {
						Object result = ADETransferUtil.targetToModel(
								dataModel, realAdeName, viewAdeName, value);
						return result;
					}
				};
				UpdateValueStrategy modelToTarget = new UpdateValueStrategy() {
					public Object convert(Object value) {
						Object result = ADETransferUtil.modelToTarget(
								dataModel, realAdeName, viewAdeName, value);
						return result;
					}
				};
				// targetToModel is passed first and modelToTarget second.
				ab.commit(targetToModel, modelToTarget);
			}
		}
	}
}
