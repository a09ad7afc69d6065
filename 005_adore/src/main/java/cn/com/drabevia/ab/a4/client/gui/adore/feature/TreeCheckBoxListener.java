/*
 * Forwards checkbox events from a tree control to the shared EventTriggerManager under the name
 * "checkbox". Each event is passed along with the policy's host, so the manager can tell which
 * component raised it.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.policy.EventTriggerManager;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.IEventListener;

/**
 * 复选框事件监听.
 * 
 */
class TreeCheckBoxListener implements IEventListener
{
    final TreeSelectionPolicy policy;
    
    TreeCheckBoxListener(TreeSelectionPolicy policy)
    {
        this.policy = policy;
    }
    /**
     * {@inheritDoc}
     * 
     */
    public void handleEvent(Event event)
    {
    	EventTriggerManager eventTrigger = EventTriggerManager.getInstance();
    	// The host is looked up on every event rather than stored, so the listener always reports
    	// whichever host the policy currently has.
    	eventTrigger.notify("checkbox", event, policy.getHost());
    }

}
