package cn.com.drabevia.ab.a4.pub.distinct.sysurl;

import cn.com.drabevia.ab.a4.pub.preferences.PreferencesServiceFactory;

/**
 * The nodes of the distinct trade systems, from the preference "nodes" of the qualifier
 * "cn.com.drabevia.ab.a4.pub.distinct.&lt;sysId&gt;": base URLs separated by commas, tried in order.
 */
public class DistinctSysUrlControlManager {

	private static final DistinctSysUrlControlManager INSTANCE = new DistinctSysUrlControlManager();

	public static DistinctSysUrlControlManager getInstance() {
		return INSTANCE;
	}

	/**
	 * The first node of the system that the checker accepts, or null when none does.
	 */
	public DistinctSysUrlControlCongfig getConfig(IDistinctSysUrlControlCongfigChecker checker, String sysId) {
		String nodes = PreferencesServiceFactory.getService().getString("cn.com.drabevia.ab.a4.pub.distinct." + sysId, "nodes", null);
		if (nodes == null) {
			return null;
		}
		for (String url : nodes.split(",")) {
			url = url.trim();
			if (url.length() == 0) {
				continue;
			}
			DistinctSysUrlControlCongfig config = new DistinctSysUrlControlCongfig(sysId, url);
			if (checker == null || checker.check(config)) {
				return config;
			}
		}
		return null;
	}
}
