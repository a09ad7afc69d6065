/*
 * Builds one IPersistence per id from a properties file whose keys have the form "id.property",
 * plus one "Default" key that names the default id. The constructor groups entries by the text
 * before the first dot, checks that the default id exists, then creates a Persistence for each
 * group. After that, lookups only read the concurrent map.
 */
package cn.com.drabevia.ab.a5.runtime.persistence;

import cn.com.drabevia.ab.a5.runtime.utils.UTF8Properties;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PersistenceManager implements IPersistenceManager{
	
	private static final Log logger = LogFactory.getLog(PersistenceManager.class);
	
	// id -> persistence
	private ConcurrentMap<String,IPersistence> persistenceMap = new ConcurrentHashMap<String, IPersistence>();
	private String defaultId;
	
	public PersistenceManager(URL configURL) {
		Properties properties = new UTF8Properties();
		InputStream in = null;
		try {
			in = configURL.openStream();
			properties.load(in);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		}
		Map<String,Map<String,String>> totalProps = new HashMap<String, Map<String,String>>();
		Iterator<Map.Entry<Object, Object>> it = properties.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry<Object, Object> entry = it.next();
			String key = (String)entry.getKey();
			key=key.trim();
			String value = ((String)entry.getValue()).trim();
			if("Default".equals(key)){
				defaultId = value;
			}else {
				// Splits at the first dot only, so "main.pool.size=5" is filed under id "main"
				// with key "pool.size". A key with no dot throws.
				int dotIndex = key.indexOf(".");
				if(dotIndex == -1){
					throw new RuntimeException("非法Persistence配置:"+key+"="+value);
				}
				String id = key.substring(0, dotIndex);
				String realKey = key.substring(dotIndex+1);
				Map<String, String> props = totalProps.get(id);
				if(props == null){
					props = new HashMap<String, String>();
					totalProps.put(id,props);
				}
				props.put(realKey,value);
			}
		}
		// Both checks throw NullPointerException. The default must name an id that has at least
		// one dotted key.
		if(defaultId == null || defaultId.length() == 0){
			throw new NullPointerException("Persistence未配置默认连接池");
		}
		if(!totalProps.keySet().contains(defaultId)){
			throw new NullPointerException("Persistence未找到默认连接池["+defaultId+"]");
		}
		for(Map.Entry<String,Map<String,String>> entry : totalProps.entrySet()){
			IPersistence persistence = new Persistence(this, entry.getKey(), entry.getValue());
			persistenceMap.put(entry.getKey(), persistence);
		}
	}
	
	@Override
	public String getDefaultId() {
		return defaultId;
	}
	
	@Override
	public String[] getIds() {
		// Returns a snapshot array in the map's iteration order, which is unspecified.
		return persistenceMap.keySet().toArray(new String[0]);
	}
		
	@Override
	public IPersistence getDefault() {
		if(defaultId ==null){
			return null;
		}else{
			return persistenceMap.get(defaultId);
		}
	}

	@Override
	public IPersistence get(String id) {
		if(id == null){
			return null;
		}else{
			return persistenceMap.get(id);
		}
	}
}
