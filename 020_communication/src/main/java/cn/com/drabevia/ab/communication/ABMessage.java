/*
 * Carries a string-to-string message as two insertion-ordered maps: properties, which hold routing
 * and delivery information, and content, which holds the payload. Either map can be filled through
 * the constructor, which copies a Properties object and a raw Map, or one entry at a time through
 * setProperty and set. The getters return the maps themselves, so changes made through them show
 * in the message.
 */
package cn.com.drabevia.ab.communication;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 消息内容类型 消息的属性用于通信过程中进行路由和传递通信信息. 消息内容采用Map类型
 */

public class ABMessage implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * LinkedHashMap keeps insertion order, and toString prints the entries in that order; 4 is
     * only the starting capacity.
     */
    private Map<String, String> contentMap = new LinkedHashMap<String, String>(4);
    private Map<String, String> propertiesMap = new LinkedHashMap<String, String>(4);

    public ABMessage() {

    }

    /**
     * Each key and value of both arguments is cast to String, so a non-String entry throws
     * ClassCastException. A null argument is skipped and leaves its map empty.
     */
    @SuppressWarnings("unchecked")
    public ABMessage(Properties props, Map map) {
        if (props != null) {
            Iterator it = props.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                propertiesMap.put((String) entry.getKey(), (String) entry.getValue());
            }
        }
        if (map != null) {
            Iterator it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                contentMap.put((String) entry.getKey(), (String) entry.getValue());
            }
            return;
        }
    }

    public Map<String, String> getContentMap() {
        return contentMap;
    }

    public Map<String, String> getPropertiesMap() {
        return this.propertiesMap;
    }

    public String getProperty(String propKey) {
        return propertiesMap.get(propKey);
    }

    public Iterator getPropertyNames() {
        return propertiesMap.keySet().iterator();
    }

    public void set(String key, String value) {
        contentMap.put(key, value);
    }

    public void setProperty(String propName, String propValue) {
        propertiesMap.put(propName, propValue);
    }

    @Override
    public String toString() {
        // Builds two lines, each ending in a newline, for example Properties:{a=1} and then
        // Content:{b=2}.
        StringBuffer sb = new StringBuffer();
        sb.append("Properties:").append(propertiesMap).append('\n');
        sb.append("Content:").append(contentMap).append('\n');
        return sb.toString();
    }
}
