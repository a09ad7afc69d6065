package cn.com.drabevia.ab.a4.pub.distinct.sysurl;

/**
 * One server node of a distinct (special) trade system: the system id and the node's base URL.
 */
public class DistinctSysUrlControlCongfig {

	private final String sysId;

	private final String url;

	public DistinctSysUrlControlCongfig(String sysId, String url) {
		this.sysId = sysId;
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public String toString() {
		return "DistinctSysUrlControlCongfig [sysId=" + sysId + ", url=" + url + "]";
	}
}
