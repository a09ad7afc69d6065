/*
 * Binds an EditableFinishListener to the host view's control. Activate registers it under event
 * type 99, and deactivate removes that same instance under the same type.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.policy.AbstractPolicy;
import cn.com.drabevia.adore.event.IEventListener;
import cn.com.drabevia.adore.widget.Widget;

class ListEditableFinishPolicy extends AbstractPolicy{

	final ListFeature feature;
	
	/**
	 * Created in the constructor with this policy, which the listener uses to reach the host and
	 * build the mission.
	 */
	IEventListener eventListener;
			
	ListEditableFinishPolicy(ListFeature feature){
		this.feature = feature;
		eventListener = new EditableFinishListener(this);
	}
	
	public String getRole() {
		return "allEditableItems";
	}

	public void activate() {
		Widget widget = getHost().getView().getControl();
		widget.addListener(99, this.eventListener);
	}

	public void deactivate() {
		Widget widget = getHost().getView().getControl();
		widget.removeListener(99, this.eventListener);
	}

}
