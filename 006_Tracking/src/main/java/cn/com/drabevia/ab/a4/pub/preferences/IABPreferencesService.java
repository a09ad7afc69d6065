package cn.com.drabevia.ab.a4.pub.preferences;

/**
 * Reads the client's preferences by qualifier (node) and key.
 */
public interface IABPreferencesService {

	String getString(String qualifier, String key, String def);

	int getInt(String qualifier, String key, int def);

	boolean getBoolean(String qualifier, String key, boolean def);

	/** The root of the instance (workspace) scope, whose nodes are written by flush. */
	IABPreferences getInstancePreferences();
}
