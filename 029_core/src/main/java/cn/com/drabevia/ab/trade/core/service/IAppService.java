/*
 * Contract for loading classes by name, listing extensions by type and items by extension name,
 * with a stamp lookup beside each list; configurable extensions take a context string and DOM
 * element.
 */
package cn.com.drabevia.ab.trade.core.service;

import java.util.List;

import org.w3c.dom.Element;

public interface IAppService  {
	String TAG_CONFIG = "CONFIG"; 

	public interface IConfigurableExtension
	{
		void config(String context, Element element);
	}
	
	public Object checkExtensionsStamp(Class<?> cls);
	public List<String> getItems(String extension);
	public Object checkItemsStamp(String extension);
	public <T> List<T> getExtensions(Class<T> cls);
	public Class<?> loadClass(String name) throws ClassNotFoundException;
}
