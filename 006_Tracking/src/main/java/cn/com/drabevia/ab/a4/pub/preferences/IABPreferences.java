package cn.com.drabevia.ab.a4.pub.preferences;

/**
 * One node of the client's preferences; put changes it in memory, flush writes it.
 */
public interface IABPreferences {

	IABPreferences node(String path);

	void put(String key, String value);

	/** Writes the node; a failure throws IllegalStateException. */
	void flush();
}
