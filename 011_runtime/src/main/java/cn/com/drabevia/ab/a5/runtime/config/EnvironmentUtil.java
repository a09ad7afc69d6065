package cn.com.drabevia.ab.a5.runtime.config;

/** Reads a setting from the running application's Environment. */
public class EnvironmentUtil {

	public static <T> T getProperty(String key, Class<T> targetType) {
		return ApplicationContextProvider.getApplicationContext().getEnvironment().getProperty(key, targetType);
	}
}
