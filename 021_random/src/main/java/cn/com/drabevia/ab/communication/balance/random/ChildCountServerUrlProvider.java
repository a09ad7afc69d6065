/*
 * Queries each main server listed in randomBalance.properties over JMX/RMI for its child count,
 * sums the counts and records each server's count in urlMap; getServerUrls then lists those
 * servers in ascending order of count, followed by the backup servers. getServerUrls reads only
 * urlMap, so getCurrentConnectionNumber must run first, and an empty map yields only the backup
 * list. Between full queries, the static distributeControl counter lets calls return an
 * incremented cached total instead of contacting the servers. init lazily loads both property
 * caches from the Eclipse configuration directory.
 */
package cn.com.drabevia.ab.communication.balance.random;

import cn.com.drabevia.ab.communication.IServerUrlProvider;
import cn.com.drabevia.license.License;
import cn.com.drabevia.license.LicenseBean;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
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
 * 分发服务提供者，该提供者会从randomBalance.properties和randomBalanceBackup.properties两个配置文件中获取到服务的ip及端口，
 * randomBalance.properties为主服务器的ip列表，randomBalanceBackup.properties为备份服务器的ip列表。
 * 
 * 主服务器按当前连接的ABC数量从小到大排列，备份服务器排在最后。
 * 
 * randomBalance.properties每行的格式为：
 * absHost:absPort,rmiPort,rmiJndiPort
 * 
 * randomBalanceBackup.properties每行的格式为：
 * absHost
 */
public class ChildCountServerUrlProvider implements IServerUrlProvider {
	private static final Log logger = LogFactory.getLog(ChildCountServerUrlProvider.class);
	/**
	 * Becomes true only once randomBalance.properties exists, so init is retried on later calls
	 * until the file appears.
	 */
	private boolean inited = false;
	private ReloadableGBKPropFileCacheSpecial urlsCache = null;
	private ReloadableGBKPropFileCacheSpecial backupCache = null;
	private static final String RANDOM_BALANCE_PROPERTIES_NAME = "randomBalance.properties";
	private static final String RANDOM_BALANCE_BACKUP_PROPERTIES_NAME = "randomBalanceBackup.properties";
	// 分发控制计数
	private static int distributeControl = 0;
	
	/**
	 * Stays null until getServerUrls builds a list from a non-empty urlMap; while it is null,
	 * every getCurrentConnectionNumber call does a full query.
	 */
	private String urlsForABC;
	// 当前连接到ABC的数量
	private int currentConnectionNumber = 0;

	/**
	 * Scratch values shared by every loop iteration; they keep the last parsed line's parts after
	 * a query finishes.
	 */
	String rmiPort = null;
	String rmiJndiPort = null;
	String absHost = null;
	String absPort = null;
	// 实际RR的次数
	int distributeNumber = Platform.getPreferencesService().getInt("cn.com.drabevia.ab.communication.balance.random",
			"distributeNumber", 50, new IScopeContext[] { new DefaultScope() });
	Set<String> urlSet = null;
	Map<String, Integer> urlMap = new HashMap<String, Integer>();

	@Override
	public boolean isWorking() {
		if (!inited) {
			init();
		}

		if (urlsCache == null || urlsCache.keySet().size() <= 0) {
			return false;
		}

		return true;
	}

	private synchronized void init() {

		String configDir = Platform.getConfigurationLocation().getURL().getFile();
		File configFile = new File(configDir + RANDOM_BALANCE_PROPERTIES_NAME);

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
	
	/**
	 * 查询各交易服务器当前连接的ABC数量，并记录每个服务器的连接数
	 */
	public synchronized int getCurrentConnectionNumber() {
		// 如果：1.urlsForABC字段为空，说明第一次调用
		//      2.distributeControl是实际RR（round robin）次数的倍数
		//      3.当前连接数是否大于授权数
		// 以上三个条件中的其中一个成立，则重新获取到实际连接数
		if (distributeNumber <= 0) {
			// A non-positive preference falls back to 50, which keeps the modulo below from
			// dividing by zero.
			distributeNumber = 50;
		}
		// With distributeNumber 50, a full query leaves distributeControl at 1; the next 49 calls
		// take this branch, moving it from 2 up to 50, where it resets to 0, so the following call
		// queries again. The license check runs only when the first two conditions pass.
		if (!(urlsForABC == null) && distributeControl%distributeNumber != 0 && !this.isQueryEverytime()) {
			distributeControl++;
			distributeControl = (distributeControl >= distributeNumber)?0:distributeControl;
			// Returns the old total, then adds one, so each shortcut call counts one new
			// connection.
			return currentConnectionNumber++;
		} 
		
		if (!inited) {
			init();
		}
		if (urlsCache == null) {
			return -1;
		}
		urlSet = urlsCache.keySet();
		urlMap.clear();
		currentConnectionNumber = 0;
		for (Iterator<String> iter = urlSet.iterator(); iter.hasNext();) {
			absHost = iter.next();
			String[] ports;
			// A line such as "hostA:61616,9001,9002" yields host hostA, absPort 61616, rmiPort
			// 9001 and rmiJndiPort 9002; a line without ":" or "," logs the format error and
			// abandons the whole query with -1 without advancing distributeControl.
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
				// The RMI connector port and the JNDI registry port both sit on absHost.
				url = new JMXServiceURL("service:jmx:rmi://" + absHost + ":" 
						+ rmiPort + "/jndi/rmi://" + absHost + ":" 
						+ rmiJndiPort + "/server");
				conn = new RMIConnector(url, null);
				conn.connect();

				mbsc = conn.getMBeanServerConnection();

				ObjectName mbean = new ObjectName("AB Server:type=Cell");
				int childCount = (Integer) mbsc.invoke(mbean, "getChildCount", null, null);
				
				currentConnectionNumber += childCount;
				// absHost is rewritten into the tcp URL that becomes the map key.
				absHost = "tcp://" + absHost + ":" + absPort;
				urlMap.put(absHost, childCount);
			} catch (Exception e) {
				// An unreachable server is logged and skipped: it adds nothing to the total and
				// gets no map entry, so it drops out of the ordering.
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
		
		// Advancing the counter after a full query makes the next call's modulo nonzero, so that
		// call takes the shortcut.
		distributeControl++;
		
		return currentConnectionNumber;
	}

	public String getServerUrls() {
		String backupUrls = getBackupUrls();
		if (urlMap.isEmpty()) {
			return backupUrls;
		}
		// Setting urlsForABC here is what enables the counting shortcut.
		urlsForABC = order(urlMap);
		if (backupUrls != null) {
			urlsForABC += "," + backupUrls;
		}

		return urlsForABC;
	}
	
	/**
	 * 按value从小到大排列map的key，去重后以逗号连接返回。
	 * @param map 待排序的map
	 * @return 按value从小到大排列并去重后的key，以逗号分隔
	 */
	public String order(Map<String, Integer> map) {
		// Sorts the counts, then for each count scans the map for matching entries, so equal
		// counts match several times. For example, {a=3, b=1, c=3} sorts to [1,3,3] and gives
		// "b,a,c", with a and c in map iteration order. The map must not be empty; getServerUrls
		// checks this.
		int[] abcQuantity = new int[map.size()];
		int index = 0;
		
		for (Iterator iter = map.entrySet().iterator(); iter.hasNext();) {
			Map.Entry<String, Integer> entry = (Map.Entry) iter.next();
			abcQuantity[index++] = (entry.getValue());
		}
		
		Arrays.sort(abcQuantity);
		StringBuilder result = new StringBuilder();
		
		for (int i = 0; i < abcQuantity.length; i++) {
			for (Iterator iter = map.entrySet().iterator(); iter.hasNext();) {
				Map.Entry<String, Integer> entry = (Map.Entry) iter.next();
				if (entry.getValue().equals(abcQuantity[i])) {
					// 去除key两端的空白
					String key = entry.getKey().trim();
					// 已添加过的key跳过
					if (("," + result).contains("," + entry.getKey() + ",")) {
						continue;
					}
					
					// The preceding contains check on the comma-wrapped result keeps a key from
					// being appended twice when several sorted counts are equal.
					result.append(entry.getKey() + ",");
				}
			}
			
		}
		
		// Drops the trailing comma.
		return result.substring(0, result.length() - 1);
	}
	
	/*
	 * 计算方法： 已连接ABC数>=license允许连接的总数，每次都实时查询
	 */
	private boolean isQueryEverytime() {
		// Reloads license.lic on each call, and the check is true once the cached total reaches
		// the licensed customer count.
		File configDir = new File(Platform.getConfigurationLocation().getURL()
				.getFile());
		File licenseFile = new File(configDir, "license.lic");
		LicenseBean bean = License.loadLicense(licenseFile.getAbsolutePath(),
				"AB", "ABS");

		return (currentConnectionNumber >= bean.getCustomerCount()) ? true
				: false;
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
			buffer.append("tcp://" + ip).append(',');
		}

		// The size check guarantees at least one trailing comma to remove.
		buffer.setLength(buffer.length() - 1);
		return buffer.toString();
	}
}
