/*
 * Binds a ListDoubleClickListener to the host view's control. Activate registers it under event
 * type 50, and deactivate removes the same instance under the same type, so the two calls stay
 * balanced.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.policy.AbstractPolicy;
import cn.com.drabevia.adore.event.IEventListener;
import cn.com.drabevia.adore.widget.Widget;

class ListDoubleClickPolicy extends AbstractPolicy{

	final ListFeature feature;
	
	/**
	 * Built once in the constructor and reused by both activate and deactivate.
	 */
	IEventListener eventListener;
			
	ListDoubleClickPolicy(ListFeature feature){
		this.feature = feature;
		eventListener = new ListDoubleClickListener(this);
	}
	
	public String getRole() {
		return "double click role";
	}

	public void activate() {
		Widget widget = getHost().getView().getControl();
		widget.addListener(50, this.eventListener);
	}

	public void deactivate() {
		Widget widget = getHost().getView().getControl();
		widget.removeListener(50, this.eventListener);
	}

}
