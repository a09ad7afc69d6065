/*
 * Forwards three widget event types on the host control to the IAIMEvent service in the base
 * context, tagged as AIM_EVENT. The listener is added after base activation and removed before
 * base deactivation.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.policy;

import cn.com.drabevia.ab.a4.client.gui.adore.IAIMEvent;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.IEventListener;
import cn.com.drabevia.adore.widget.Widget;

/**
 * AIM职责策略
 * 
 * 将控件上的鼠标、键盘事件转发给 IAIMEvent 记录。
 * 
 */
public class AimPolicy extends AbstractPolicy {
	@Override
	public String getRole() {
		return "aim policy role";
	}

	private IEventListener listener = new IEventListener() {
		@Override
		public void handleEvent(Event event) {
			// Looked up on every event, not once at activation, so a service registered later is
			// still reached. If no service is present, the event is dropped.
			IAIMEvent aimEvent = Context.getBase().get(IAIMEvent.class);
			if (aimEvent != null) {
				aimEvent.notify(Integer.valueOf(IAIMEvent.AIM_EVENT), event);
			}
		}
	};

	@Override
	public void activate() {
		super.activate();

		Widget widget = getHost().getView().getControl();
		widget.addListener(42, listener);
		widget.addListener(54, listener);
		widget.addListener(38, listener);
	}

	@Override
	public void deactivate() {
		Widget widget = getHost().getView().getControl();
		widget.removeListener(42, listener);
		widget.removeListener(54, listener);
		widget.removeListener(38, listener);

		super.deactivate();
	}

}
