/*
 * Contract for a behaviour bound to a controller: setHost gives it its controller, activate and
 * deactivate attach and detach it, and getRole names what kind of behaviour it is.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.policy;

import cn.com.drabevia.ab.a4.client.gui.adore.common.IAdaptable;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;

/**
 *
 * 描述：策略接口
 */
public interface IPolicy extends IAdaptable, IPolicyConstants{
	
	public void activate();
	
	public String getRole();
	
	public void deactivate();
	
	public IController getHost();
	
	public void setHost(IController controller);
}
