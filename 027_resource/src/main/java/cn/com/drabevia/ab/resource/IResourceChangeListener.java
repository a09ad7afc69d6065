package cn.com.drabevia.ab.resource;

/**
 * Callback invoked with the name of a resource that has changed.
 */
public interface IResourceChangeListener {

	/**
	 * 当资源发生变化时，应用此方法
	 * @param resourceName 发生改变的资源
	 */
	public void handle(String resourceName);
	
}
