/*
 * Base for modify policies that route a single widget event type to a subclass. The listener
 * passes the host's control, model and event to handleModify, and it is added and removed under
 * eventType, which is 39 unless the two-argument constructor gives another value.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.policy;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.IEventListener;
import cn.com.drabevia.adore.widget.Widget;

/**
 * 类名：NormalModifyPolicy　
 * 
 */
public abstract class NormalModifyPolicy extends AbstractModifyPolicy {	
	
	public NormalModifyPolicy(IController host){
		this.setHost(host);
	}
	
	public NormalModifyPolicy(IController host, int eventType){
		this(host);
		this.eventType = eventType;
	}
	
	/**
	 * Field initializers run before the two-argument constructor assigns its value, so a type
	 * passed there replaces the 39.
	 */
	private int eventType = 39;

	//每个组件控制域类都应该实现对应的监听
	protected abstract void handleModify(Widget control,UIModel model,Event event);
		
	//每个组件控制域类都应该实现该监听
	private IEventListener modifyListener = new IEventListener(){

		@Override
		public void handleEvent(Event event) {
			handleModify(getHost().getView().getControl(),getHost().getModel(),event);
		}
	};
	
	@Override
	protected void addModifyListener() {
		getHost().getView().getControl().addListener(eventType, modifyListener);
	}
	
	@Override
	protected void removeModifyListener() {
		getHost().getView().getControl().removeListener(eventType,modifyListener);
	}
}
