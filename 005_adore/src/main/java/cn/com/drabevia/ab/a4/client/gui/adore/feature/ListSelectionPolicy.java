/*
 * Binds a ListSelectionListener to the host view's control. Activate registers it under event type
 * 40, and deactivate removes the same instance under the same type.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.policy.AbstractPolicy;
import cn.com.drabevia.adore.event.IEventListener;
import cn.com.drabevia.adore.widget.Widget;

class ListSelectionPolicy extends AbstractPolicy{

	final ListFeature feature;
	
	/**
	 * Created once in the constructor, so activate and deactivate always pass the same object.
	 */
	IEventListener eventListener;
			
	ListSelectionPolicy(ListFeature feature){
		this.feature = feature;
		eventListener = new ListSelectionListener(this);
	}
	
	public String getRole() {
		return "selection role";
	}

	public void activate() {
		Widget widget = getHost().getView().getControl();
		widget.addListener(40, this.eventListener);
	}

	public void deactivate() {
		Widget widget = getHost().getView().getControl();
		widget.removeListener(40, this.eventListener);
	}

}
