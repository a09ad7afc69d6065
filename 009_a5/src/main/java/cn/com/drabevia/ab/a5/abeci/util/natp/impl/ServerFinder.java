package cn.com.drabevia.ab.a5.abeci.util.natp.impl;

import cn.com.drabevia.ab.a5.abeci.bean.NatpBean;
import cn.com.drabevia.ab.a5.abeci.config.NatpProperties;
import cn.com.drabevia.ab.a5.abeci.util.natp.tools.ServerCurrentTradeCountTableTool;
import cn.com.drabevia.ab.a5.runtime.config.ApplicationContextProvider;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 按服务器分组（cn.com.drabevia.natp 配置）找到一台可连接的 NATP 服务器：当前交易数最少的先试，连不上再试下一台.
 */
public class ServerFinder {

	private static final Log logger = LogFactory.getLog(ServerFinder.class);

	/**
	 * @return the connected socket and the server ("host:port") it reached
	 */
	public static Object[] createSocket(final String groupName) throws Exception {
		NatpBean group = findGroup(groupName);
		List<String> servers = new ArrayList<String>(group.getServers());
		Collections.sort(servers, new Comparator<String>() {
			public int compare(String a, String b) {
				return Long.compare(ServerCurrentTradeCountTableTool.getServerCurrentTradeCount(groupName, a),
						ServerCurrentTradeCountTableTool.getServerCurrentTradeCount(groupName, b));
			}
		});
		IOException last = null;
		for (String server : servers) {
			int colon = server.lastIndexOf(':');
			Socket socket = new Socket();
			try {
				socket.connect(new InetSocketAddress(server.substring(0, colon).trim(), Integer.parseInt(server.substring(colon + 1).trim())),
						group.getTimeout());
				socket.setSoTimeout(group.getTimeout());
				return new Object[] { socket, server };
			} catch (IOException e) {
				logger.warn("NATP服务器连接失败: " + groupName + " " + server + ": " + e.getMessage());
				last = e;
				socket.close();
			}
		}
		throw new Exception("NATP服务器组[" + groupName + "]无可用服务器", last);
	}

	private static NatpBean findGroup(String groupName) throws Exception {
		NatpProperties properties = ApplicationContextProvider.getBean(NatpProperties.class);
		if (properties.getNatp() != null) {
			for (NatpBean bean : properties.getNatp()) {
				if (bean.getGroupName() != null && bean.getGroupName().equals(groupName) && bean.getServers() != null
						&& !bean.getServers().isEmpty()) {
					return bean;
				}
			}
		}
		throw new Exception("未配置NATP服务器组: " + groupName);
	}
}
