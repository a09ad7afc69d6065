package cn.com.drabevia.ab.resource;

import java.net.URL;

/**
 * Looks up workspace resources by name: their URL, or null if absent, and a change stamp.
 */
public interface IResourceClient {

	/**
	 * 取得工作区中资源的URL
	 * @param resourceName
	 * @return 资源的URL，如果资源不存在返回null
	 */
	public URL getResourceUrl(String resourceName); 
	
	/**
	 * 取得某个特定资源的stamp，stamp每当资源改变时都会发生改变
	 * @param resourceName 资源名
	 * @return stamp
	 */
	public String getResourceStamp(String resourceName);
}
