package cn.com.drabevia.ab.a5.runtime.debug;

/**
 * 
* <p>Description:
* 	Context被创建时通知
* </p>
 */
public interface IContextRegistryListener {
	/**
	 * context被创建
	 * @param event
	 * 			见ContextRegistryEvent
	 */
	public void handleContextRegistry(ContextRegistryEvent event);
}
