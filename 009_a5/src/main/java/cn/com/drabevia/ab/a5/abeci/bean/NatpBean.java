package cn.com.drabevia.ab.a5.abeci.bean;

import java.util.List;

/**
 * 一组 NATP 服务器（cn.com.drabevia.natp[n]）：组名、该组的服务器地址（host:port）和连接超时.
 */
public class NatpBean {

	private String groupName;

	private List<String> servers;

	/**
	 * Connect and read timeout in milliseconds.
	 */
	private int timeout = 30000;

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public List<String> getServers() {
		return servers;
	}

	public void setServers(List<String> servers) {
		this.servers = servers;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	@Override
	public String toString() {
		return "NatpBean{groupName=" + groupName + ", servers=" + servers + ", timeout=" + timeout + "}";
	}
}
