/*
 * Binds a MessageBoxClickListener to the host view's control. Activate registers it under event
 * type 38, the only type the listener handles, and deactivate removes that same instance.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.policy.AbstractPolicy;
import cn.com.drabevia.adore.event.IEventListener;
import cn.com.drabevia.adore.widget.Widget;

class MessageBoxClickPolicy extends AbstractPolicy
{

	/**
	 * Built once in the constructor, so the instance removed is the one that was added.
	 */
	private IEventListener clickListener;

	final MessageBoxFeature feature;

	MessageBoxClickPolicy(MessageBoxFeature feature)
	{
		this.feature = feature;
		clickListener = new MessageBoxClickListener(this);
	}

	public String getRole()
	{
		return "MessageBoxClick";
	}

	public void activate()
	{
		Widget widget = getHost().getView().getControl();
		widget.addListener(38, clickListener);
	}

	public void deactivate()
	{
		Widget widget = getHost().getView().getControl();
		widget.removeListener(38, clickListener);
	}

}
