/*
 * Holds a serializable message as two insertion-ordered String maps, one for metadata properties
 * and one for content items. The converting constructor copies entries from a Properties object
 * and a raw Map, casting every key and value to String. The getters hand out the live maps, so
 * edits through them change the message itself. toString prints the properties first and then the
 * content.
 */
package cn.com.drabevia.ab.testscripts;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * ApplicationBus Message<br>
 * 传输载体
 */
public class ABMessage  implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * 存放数据内容
	 */
	private Map <String ,String>  contentMap = new  LinkedHashMap<String, String> (4);
	/**
	 * 存放元数据内容
	 */
	private Map <String ,String> propertiesMap = new  LinkedHashMap<String, String>(4);
	
	public ABMessage() {
	}
	
	/**
	 * 从properties和HashMap创建消息对象
	 * 
	 * @param properties 消息属性集合
	 * @param content 消息内容集合
	 */
	public ABMessage( Properties properties, Map content) {
		// A null argument is skipped, so new ABMessage(null, null) gives a message with both maps
		// empty.
		if( properties != null)
		{
			for( Iterator it = properties.entrySet().iterator(); it.hasNext(); )
			{
				Map.Entry entry = (Map.Entry)it.next();
				// The casts require String keys and values; any other type throws
				// ClassCastException here and the constructor fails.
				this.propertiesMap.put( (String)entry.getKey(), (String)entry.getValue());
			}
		}
		
		if( content != null)
		{
			for( Iterator it = content.entrySet().iterator(); it.hasNext(); )
			{
				Map.Entry entry = (Map.Entry)it.next();
				this.contentMap.put( (String)entry.getKey(), (String)entry.getValue());
			}
		}
	}
	
	/**
	 * Returns the internal map, not a copy, so callers share state with this message.
	 */
	public Map<String ,String> getContentMap(){
	    return contentMap;
	}
	public Map<String ,String> getPropertiesMap(){
	    return propertiesMap;
	}
	/**
	 * 获取属性
	 * 
	 * @param propKey 属性
	 * @return 属性值
	 */
	public  String getProperty(String propKey) {
		return propertiesMap.get(propKey);
	}
	
	/**
	 * 返回属性名集合 
	 * @return Iterator
	 */
	public Iterator getPropertyNames() {
		// The iterator walks the live key set, so calling setProperty with a new name while
		// iterating makes the next step throw ConcurrentModificationException.
		return propertiesMap.keySet().iterator();
	}
	
	/**
	 * 向消息对象里面放入一个数据项
	 * 
	 * @param key 数据项名称
	 * @param value 数据项的值
	 */
	public void set( String key, String value) {
	    // Re-putting an existing key replaces its value but keeps its original place in the
	    // iteration order.
	    contentMap.put( key, value);
	}
	
	/**
	 * 设置属性
	 * @param propName 属性名
	 * @param propValue 属性值
	 */
	public void setProperty( String propName, String propValue) {
		propertiesMap.put( propName, propValue);
	}
	

	/**
	 * 将属性和消息内容都打印出来 
	 * @return String
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append( "Properties:").append( propertiesMap).append( '\n');
		sb.append( "Content:").append( contentMap).append( '\n');
		return sb.toString();
	}
}
