/*
 * Looks up localized text by key from one resource bundle that is loaded lazily and cached.
 */
package cn.com.drabevia.ab.prerequisite;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "cn.com.drabevia.ab.prerequisite.messages";

	private static ResourceBundle defaultResource;
	
	private Messages() {
	}
	
	private static synchronized ResourceBundle loadResourceBundle() {
		if( defaultResource == null )
			defaultResource = ResourceBundle.getBundle(BUNDLE_NAME);

		return defaultResource;
	}
	
	public static String getString(String key) {
		try {
			ResourceBundle bundle = loadResourceBundle();
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			// A missing bundle or key returns the key wrapped in exclamation marks instead of
			// throwing; a failed bundle load leaves the cache null, so the next call tries again.
			return '!' + key + '!';
		}
	}
}
