/*
 * Builds the comma-separated server URL list from randomBalance.properties: the first address
 * rotates through the main servers by an instance counter, the remaining main servers follow in
 * shuffled order, and the backup servers come last, with "localhost:61616" when nothing is
 * configured. getCurrentConnectionNumber separately sums child counts queried over JMX/RMI from
 * each main server and between full queries returns an incremented cached total. The two are
 * linked through urlsForABC: it stays null until getServerUrls has run, and until then every count
 * call queries.
 */
package cn.com.drabevia.ab.communication.balance.random;

import cn.com.drabevia.ab.communication.IServerUrlProvider;
import cn.com.drabevia.license.License;
import cn.com.drabevia.license.LicenseBean;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IScopeContext;

/**
 * 随机分发服务提供者，该提供者会从randomBalance.properties和randomBalanceBackup.properties两个配置文件中获取到服务的ip及端口，
 * randomBalance.properties为主服务器的ip列表，randomBalanceBackup.properties为备份服务器的ip列表。
 * 
 * 分发算法为：首个地址在主服务器列表中轮询选取，其余主服务器地址随机排列，备份服务器地址排在最后。
 * randomBalance.properties每行的格式为：
 * absHost:absPort,rmiPort,rmiJndiPort
 * 
 * randomBalanceBackup.properties每行的格式为：
 * absHost
 */
public class RandomServerUrlProvider implements IServerUrlProvider {
	private static final Log logger = LogFactory.getLog(RandomServerUrlProvider.class);
	private static final String RANDOM_BALANCE_PROPERTIES_NAME = "randomBalance.properties";
	private static final String RANDOM_BALANCE_BACKUP_PROPERTIES_NAME = "randomBalanceBackup.properties";

	private boolean inited = false;
	private ReloadableGBKPropFileCacheSpecial urlsCache = null;
	private ReloadableGBKPropFileCacheSpecial backupCache = null;
	/**
	 * Picks the first address by index; with three addresses, successive calls use indexes 0, 1,
	 * 2, 0 of the set's array.
	 */
	private int counter = 0;
	// 分发控制
	private static int distributeControl = 0;
	
	// 当前连接到ABC的数量
	private int currentConnectionNumber = 0;
	
	Set<String> urlSet = null;
	/**
	 * Null before the first getServerUrls call; afterwards it holds the last built list, possibly
	 * empty.
	 */
	String urlsForABC = null;

	public synchronized String getServerUrls() {
		if (!inited) {
			init();
		}
		if (urlsCache == null) {
			return "localhost:61616";
		}

		String tradeServerIp = "";
		Set raw_urls = urlsCache.keySet();
		// 构造一个SET，只保留每个配置中第一个逗号前的部分
		Set urls = new HashSet();
		for (Iterator iter = raw_urls.iterator(); iter.hasNext();) {
			String tempUrl = (String) iter.next();
			// Keeps the part before the first comma, so "hostA:61616,9001,9002" becomes
			// "hostA:61616"; duplicates collapse in the set.
			tempUrl = tempUrl.split(",")[0];
			urls.add(tempUrl);
		}

		urlsForABC = "";
		if (urls.size() > 0) {
			tradeServerIp = (String) urls.toArray()[counter++ % urls.size()];
			urlsForABC = buildUrl(tradeServerIp, urlsCache);
		}

		// 其余主服务器地址随机排列
		if (urls.size() > 1) {
			// The rotated pick is removed so it does not appear twice.
			urls.remove(tradeServerIp);
			// Arrays.asList returns a fixed-size list backed by the array, which
			// Collections.shuffle reorders in place.
			List urlsList = Arrays.asList(urls.toArray());
			Collections.shuffle(urlsList);
			for (Iterator iter = urlsList.iterator(); iter.hasNext();) {
				urlsForABC += ",";
				String serverIp = (String) iter.next();
				urlsForABC += buildUrl(serverIp, urlsCache);
			}
		}

		String backupUrls = getBackupUrls();
		if (backupUrls != null) {
			// Avoids a leading comma when no main address was added.
			urlsForABC = (urlsForABC.length() == 0) ? backupUrls : urlsForABC + "," + backupUrls;
		}
		
		if (urlsForABC.length() == 0) {
			return "localhost:61616";
		}

		return urlsForABC;
	}

	private String buildUrl(String ip, ReloadableGBKPropFileCacheSpecial cache) {
		return "tcp://" + ip;
	}

	@Override
	public boolean isWorking() {
		if (!inited) {
			init();
		}

		// urlsCache未初始化或为空时视为不可用
		if (urlsCache == null || urlsCache.keySet().size() <= 0) {
			return false;
		}

		return true;
	}

	private synchronized void init() {
		// Re-checks the flag inside the lock so concurrent callers load only once.
		if (inited)
			return;

		String configDir = Platform.getConfigurationLocation().getURL().getFile();
		File configFile = new File(configDir + RANDOM_BALANCE_PROPERTIES_NAME);

		// A missing main file leaves inited false, so later calls retry.
		if (!configFile.exists()) {
			return;
		}
		urlsCache = new ReloadableGBKPropFileCacheSpecial(configFile);
		urlsCache.load();

		File backupFile = new File(configDir + RANDOM_BALANCE_BACKUP_PROPERTIES_NAME);
		if (backupFile.exists()) {
			backupCache = new ReloadableGBKPropFileCacheSpecial(backupFile);
		}

		inited = true;
	}

	private String getBackupUrls() {
		// 是否存在备份服务器的配置
		if (backupCache == null) {
			return null;
		}

		Set backupIps = backupCache.keySet();
		if (backupIps.size() == 0) {
			return null;
		}

		// 拼出备份服务器的url
		StringBuffer buffer = new StringBuffer();
		for (Iterator iter = backupIps.iterator(); iter.hasNext();) {
			String ip = (String) iter.next();
			buffer.append(buildUrl(ip, backupCache)).append(',');
		}

		// The size check guarantees at least one trailing comma to remove.
		buffer.setLength(buffer.length() - 1);
		return buffer.toString();
	}

	/**
	 * Not synchronized, and distributeNumber is re-read from preferences on each call; a
	 * non-positive value falls back to 50.
	 */
	public int getCurrentConnectionNumber() {
		String rmiPort = null;
		String rmiJndiPort = null;
		String absHost = null;
		String absPort = null;
		// 实际RR的次数
		int distributeNumber = Platform.getPreferencesService().getInt("cn.com.drabevia.ab.communication.balance.random",
				"distributeNumber", 50, new IScopeContext[] { new DefaultScope() });
		if (distributeNumber <= 0) {
			distributeNumber = 50;
		}
		// 如果：1.urlsForABC字段为空，说明第一次调用
		//      2.distributeControl是实际RR（round robin）次数的倍数
		//      3.当前连接数是否大于授权数
		// 以上三个条件中的其中一个成立，则重新获取到实际连接数
		if (!(urlsForABC == null) && distributeControl%distributeNumber != 0 && !this.isQueryEverytime()) {
			distributeControl++;
			distributeControl = (distributeControl >= distributeNumber)?0:distributeControl;
			return currentConnectionNumber++;
		} 
		
		if (!inited) {
			init();
		}
		if (urlsCache == null) {
			return -1;
		}
		urlSet = urlsCache.keySet();
		currentConnectionNumber = 0;
		for (Iterator<String> iter = urlSet.iterator(); iter.hasNext();) {
			absHost = iter.next();
			String[] ports;
			// Any line that lacks ":" or "," abandons the query with -1 before distributeControl
			// advances.
			if (absHost.contains(":")) {
				ports = absHost.split(":");
				absHost = ports[0];
				absPort = ports[1];
				if (!absPort.contains(",")) {
					logger.error("randomBalance.properties\u6587\u4ef6\u914d\u7f6e\u4e0d\u6b63\u786e\uff0c\u6b63\u786e\u5f62\u5f0f\u4e3a'absHost:absPort,rmiPort,rmiJndiPort'");
					return -1;
				}
				String[] tempPorts = absPort.split(",");
				absPort = tempPorts[0];
				rmiPort = tempPorts[1];
				rmiJndiPort = tempPorts[2];
			} else {
				logger.error("randomBalance.properties\u6587\u4ef6\u914d\u7f6e\u4e0d\u6b63\u786e\uff0c\u6b63\u786e\u5f62\u5f0f\u4e3a'absHost:absPort,rmiPort,rmiJndiPort'");
				return -1;
			}
			MBeanServerConnection mbsc = null;
			
			JMXServiceURL url = null;
			RMIConnector conn = null;
			
			try {
				url = new JMXServiceURL("service:jmx:rmi://" + absHost + ":" 
						+ rmiPort + "/jndi/rmi://" + absHost + ":" 
						+ rmiJndiPort + "/server");
				conn = new RMIConnector(url, null);
				conn.connect();

				mbsc = conn.getMBeanServerConnection();

				ObjectName mbean = new ObjectName("AB Server:type=Cell");
				int childCount = (Integer) mbsc.invoke(mbean, "getChildCount", null, null);
				
				// Only the sum is kept; no per-server counts are recorded.
				currentConnectionNumber += childCount;
			} catch (Exception e) {
				// A failed server is logged and contributes nothing to the total.
				logger.error(e.getMessage() + "\n" + "\u4e0d\u80fd\u6b63\u786e\u83b7\u53d6\u4ea4\u6613\u670d\u52a1\u5668" + absHost + ":" + absPort + "\u5f53\u524d\u8fde\u63a5\u7684ABC\u6570\u91cf", e);
			} finally {
				if (conn != null) {
					try {
						conn.close();
					} catch (IOException e) {
						logger.error(e.getMessage(), e);
					}
				}
			}
		}
		
		// Moves the counter off a multiple of distributeNumber so the next call takes the
		// shortcut.
		distributeControl++;
		
		return currentConnectionNumber;
	}
	
	/*
	 * 计算方法： 已连接ABC数>=license允许连接的总数，每次都实时查询
	 */
	private boolean isQueryEverytime() {
		// Loads license.lic on each call and compares the cached total with the licensed customer
		// count.
		File configDir = new File(Platform.getConfigurationLocation().getURL()
				.getFile());
		File licenseFile = new File(configDir, "license.lic");
		LicenseBean bean = License.loadLicense(licenseFile.getAbsolutePath(),
				"AB", "ABS");

		return (currentConnectionNumber >= bean.getCustomerCount()) ? true
				: false;
	}
}
