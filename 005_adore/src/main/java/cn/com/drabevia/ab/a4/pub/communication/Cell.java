package cn.com.drabevia.ab.a4.pub.communication;

import cn.com.drabevia.ab.a4.pub.preferences.PreferencesServiceFactory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The client's cell: its name and oid, the addresses of the client and of the server it is
 * connected to (the communication preference "usedParentConnectionUrl"), its units, its
 * listeners (in the order of their rank) and the channel to its parent, whose failures go to the
 * exception listeners.
 */
public class Cell {

	private static final String QUALIFIER = "cn.com.drabevia.ab.a4.pub.communication";

	private final String cellName;

	private final Map<String, CellUnit> units = new ConcurrentHashMap<String, CellUnit>();

	private final TreeMap<Integer, List<ICellListener>> listeners = new TreeMap<Integer, List<ICellListener>>();

	private final ParentChannel parentChannel = new ParentChannel();

	private volatile String clientIp;

	public Cell(String cellName) {
		this.cellName = cellName;
	}

	public String getCellName() {
		return cellName;
	}

	/**
	 * The cell's oid: the preference "oid", else "&lt;cell name&gt;@&lt;client ip&gt;".
	 */
	public String getOid() throws IOException {
		String oid = PreferencesServiceFactory.getService().getString(QUALIFIER, "oid", null);
		return oid != null ? oid : cellName + "@" + getClientIp();
	}

	private URI parentUri() throws IOException {
		String url = PreferencesServiceFactory.getService().getString(QUALIFIER, "usedParentConnectionUrl", null);
		if (url == null) {
			throw new IOException("没有配置服务端地址(usedParentConnectionUrl)");
		}
		try {
			return new URI(url);
		} catch (Exception e) {
			throw new IOException("服务端地址不合法：" + url, e);
		}
	}

	/**
	 * The host of the server the cell is connected to.
	 */
	public String getServerIp() throws IOException {
		return parentUri().getHost();
	}

	/**
	 * The client's address on the way to the server (the local address of a connection to it),
	 * else the local host's address.
	 */
	public String getClientIp() throws IOException {
		if (clientIp == null) {
			try {
				URI uri = parentUri();
				Socket socket = new Socket();
				try {
					socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort() > 0 ? uri.getPort() : 80), 3000);
					clientIp = socket.getLocalAddress().getHostAddress();
				} finally {
					socket.close();
				}
			} catch (IOException e) {
				clientIp = InetAddress.getLocalHost().getHostAddress();
			}
		}
		return clientIp;
	}

	public synchronized void addCellListener(int rank, ICellListener listener) {
		List<ICellListener> list = listeners.get(rank);
		if (list == null) {
			list = new ArrayList<ICellListener>();
			listeners.put(rank, list);
		}
		list.add(listener);
	}

	public synchronized void removeCellListener(ICellListener listener) {
		for (List<ICellListener> list : listeners.values()) {
			list.remove(listener);
		}
	}

	private synchronized List<ICellListener> listenerList() {
		List<ICellListener> all = new ArrayList<ICellListener>();
		for (List<ICellListener> list : listeners.values()) {
			all.addAll(list);
		}
		return all;
	}

	/**
	 * Starts the cell: the listeners are told before and after.
	 */
	public void start() {
		for (ICellListener l : listenerList()) {
			l.preStartup();
		}
		clientIp = null;
		for (ICellListener l : listenerList()) {
			l.postStartup();
		}
	}

	public void stop() {
		for (ICellListener l : listenerList()) {
			l.preShutdown();
		}
		for (ICellListener l : listenerList()) {
			l.postShutdown();
		}
	}

	/**
	 * Tells the listeners of a message that passes through the cell.
	 */
	public void relay(String sourceOid, String destinationOid, Map map, Properties properties) {
		for (ICellListener l : listenerList()) {
			l.messageRelayable(sourceOid, destinationOid, map, properties);
		}
	}

	public ParentChannel getParentChannel() {
		return parentChannel;
	}

	synchronized void registerUnit(CellUnit unit) throws IOException {
		if (units.containsKey(unit.getName()) && units.get(unit.getName()) != unit) {
			throw new IOException("cell unit " + unit.getName() + " is already registered");
		}
		units.put(unit.getName(), unit);
	}

	void unregisterUnit(String name) {
		units.remove(name);
	}

	/**
	 * The registered unit of a name, or null.
	 */
	public CellUnit getUnit(String name) {
		return units.get(name);
	}

	/**
	 * The channel to the parent (server) side: its failures are reported to the exception
	 * listeners.
	 */
	public static class ParentChannel {

		private final List<IExceptionListener> exceptionListeners = new CopyOnWriteArrayList<IExceptionListener>();

		public void addExceptionListener(IExceptionListener listener) {
			exceptionListeners.add(listener);
		}

		public void removeExceptionListener(IExceptionListener listener) {
			exceptionListeners.remove(listener);
		}

		public void fireException(Throwable e) {
			for (IExceptionListener l : exceptionListeners) {
				l.onException(e);
			}
		}
	}
}
