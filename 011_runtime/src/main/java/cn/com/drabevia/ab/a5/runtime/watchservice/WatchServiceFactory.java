package cn.com.drabevia.ab.a5.runtime.watchservice;

/** Hands out the one AdvancedWatchService of the application. */
public class WatchServiceFactory {

	private static final AdvancedWatchService ADVANCED_WATCH_SERVICE = new AdvancedWatchService();

	public static AdvancedWatchService getAdvancedWatchService() {
		return ADVANCED_WATCH_SERVICE;
	}
}
