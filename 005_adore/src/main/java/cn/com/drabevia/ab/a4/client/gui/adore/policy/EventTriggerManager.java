/*
 * Holds one process-wide list of IEventTriggerListener and relays named UI events, such as
 * "mouseUp" and "CR" from the click policies, to each listener in registration order, along with
 * the controller that raised them. Raw Event objects are first wrapped as AdoreEvent so that every
 * listener receives one type.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.policy;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.adore.event.AdoreEvent;
import cn.com.drabevia.adore.event.Event;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EventTriggerManager {
	
	private static Log logger = LogFactory.getLog(EventTriggerManager.class);
	
	private EventTriggerManager(){}
	private static EventTriggerManager INSTANCE=new EventTriggerManager();
	public static EventTriggerManager getInstance(){
		return INSTANCE;
	}
	
	public void addEventTrigger(IEventTriggerListener listener){
    	// Null listeners and listeners already registered (compared with equals) are ignored, so
    	// each listener appears at most once.
    	if(listener!=null&&!triggers.contains(listener)){
    		triggers.add(listener);
    	}
    }
	private List<IEventTriggerListener > triggers= new ArrayList<IEventTriggerListener>();
	public void notify(String eventType,AdoreEvent event,IController controller){
		for(IEventTriggerListener trigger: triggers){
			logger.debug(new StringBuilder().append("event notify: ").append(eventType).toString());
			trigger.receiveEvent(eventType,event, controller);
		}
	}
    
    public void notify(String eventType,Event event,IController controller){
        AdoreEvent event2 = new WrapEvent(event);
        notify(eventType, event2, controller);
    }
   
    /**
     * Stores the raw event in the inherited field e and adds nothing else.
     */
    private static class WrapEvent extends AdoreEvent{
        public WrapEvent(Event e){
            this.e = e;
        }
    }
}
