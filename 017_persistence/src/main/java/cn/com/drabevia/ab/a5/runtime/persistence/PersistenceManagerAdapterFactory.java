/*
 * Creates a single IPersistenceManager when the class is first loaded, reading
 * persistence.properties from the resolved config directory. It hands that manager out both
 * statically and as an Eclipse adapter for IPersistenceManager. Any failure during loading is
 * rethrown unchecked, so class initialisation fails.
 */
package cn.com.drabevia.ab.a5.runtime.persistence;

import cn.com.drabevia.ab.a5.runtime.utils.CommonUtils;

import java.io.File;
import java.net.URL;

import org.eclipse.core.runtime.IAdapterFactory;

public class PersistenceManagerAdapterFactory implements IAdapterFactory {
	private static IPersistenceManager persistenceManager;
	static {
		try {
			String configPath = CommonUtils.getResourcePath("/config");
			File configDir = new File(configPath);
			// File.toURI adds a trailing slash for an existing directory, which makes the relative
			// resolution put the file inside that directory.
			URL configUrl = new URL(configDir.toURI().toURL(), "persistence.properties");
			persistenceManager = new PersistenceManager(configUrl);
		}catch (Exception e) {
			throw new RuntimeException("初始化PersistenceManager出错", e);
		}
	}
	
	

	public static IPersistenceManager getPersistenceManager(){
		return persistenceManager;
	}

	@Override
	public Object getAdapter(Object adaptableObject, @SuppressWarnings("rawtypes") Class adapterType) {
		// Compares by identity, so only the exact interface class matches and every other class
		// gets null.
		if(adapterType==IPersistenceManager.class){
			return getPersistenceManager();
		}else {
			return null;
		}
	}

	@Override
	public Class<?>[] getAdapterList() {
		return new Class<?>[]{IPersistenceManager.class};
	}
}
