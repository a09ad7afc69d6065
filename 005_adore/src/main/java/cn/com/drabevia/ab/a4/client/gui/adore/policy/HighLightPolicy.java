/*
 * Copies highlight details from a widget event into the host's model and widget. The listener,
 * registered under event type 99, stores the manual-fire flag, the highlight flag and the before
 * value (under "oleValue") in the model, then hands the after value to the widget.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.policy;

import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.IEventListener;
import cn.com.drabevia.adore.widget.Widget;

/**
 * 
 * 描述：界面功能文本框字体的变化
 * 
 * 类名：HighLightPolicy　
 * 
 */
public class HighLightPolicy extends AbstractPolicy {

	private IEventListener listener = new IEventListener() {
		@Override
		public void handleEvent(Event event) {
			Widget widget = getHost().getView().getControl();
			// The event must carry "isHighLight" as a Boolean, because it is cast and unboxed
			// directly.
			boolean isHighLight = ((Boolean) event.getValue("isHighLight"))
					.booleanValue();
			Object afterHighLightValue = event.getValue("afterHighLightValue");
			Object beforeHighLightValue = event.getValue("beforeHighLightValue");
			UIModel model = getHost().getModel();
            model.setValue("isHighLightManualFire", event.getValue("isManualFire"));
			model.setValue("isHighLight", isHighLight);
			model.setValue("oleValue", beforeHighLightValue);
			widget.setAfterHightLighValue(afterHighLightValue);
		}
	};

	@Override
	public String getRole() {
		return "highlight role";
	}

	@Override
	public void activate() {
		Widget widget = getHost().getView().getControl();
		widget.addListener(99, listener);
	}

	@Override
	public void deactivate() {
		Widget widget = getHost().getView().getControl();
		widget.removeListener(99, listener);
	}
}
