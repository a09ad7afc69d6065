/*
 * Base for policies attached to a controller. It keeps the host given through setHost, answers
 * adapters from a small class-keyed map that addAdapter fills, and gives subclasses empty activate
 * and deactivate hooks.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.policy;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.task.IMission;
import cn.com.drabevia.ab.a4.pub.trade.protocol.IUIComponentKeys;

import java.util.HashMap;
import java.util.Map;

public  abstract class AbstractPolicy implements IPolicy,IUIComponentKeys{
	
	private IController host;
	/**
	 * Keyed by Class. A second addAdapter for the same class replaces the first, and an unknown
	 * class gives null.
	 */
	private Map adapterMap=new HashMap(1);
	
	protected void addAdapter(Class adapter,Object adapterObject){
		adapterMap.put(adapter, adapterObject);
	}
	
	public IMission createDomainPanelMission(String eventName) {
        return getHost().createDomainPanelMission(eventName);
    }
	
	@Override
	public IController getHost() {
		return host;
	}

	@Override
	public void setHost(IController host) {
		this.host=host;
	}
	

	@Override
	public Object getAdapter(Class adapter) {
		return adapterMap.get(adapter);
	}

	@Override
	public void activate() {
	}

	@Override
	public void deactivate() {
	}

}
