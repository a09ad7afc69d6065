package cn.com.drabevia.ab.a4.pub.communication;

import cn.com.drabevia.ab.a4.pub.preferences.PreferencesServiceFactory;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The client's communication: its one cell (named by the preference "cellName", else the host
 * name) and the units made on it.
 */
public class CommunicationManager {

	private static final CommunicationManager DEFAULT = new CommunicationManager();

	private volatile Cell cell;

	private final Map<String, CellUnit> units = new ConcurrentHashMap<String, CellUnit>();

	public static CommunicationManager getDefault() {
		return DEFAULT;
	}

	public Cell getCell() {
		if (cell == null) {
			synchronized (this) {
				if (cell == null) {
					String name = PreferencesServiceFactory.getService().getString("cn.com.drabevia.ab.a4.pub.communication",
							"cellName", null);
					if (name == null) {
						try {
							name = InetAddress.getLocalHost().getHostName();
						} catch (UnknownHostException e) {
							name = "ABClient";
						}
					}
					cell = new Cell(name);
				}
			}
		}
		return cell;
	}

	/**
	 * The unit of a name on the client's cell, made on first use.
	 */
	public CellUnit getCellUnit(String name) {
		CellUnit unit = units.get(name);
		if (unit == null) {
			unit = new CellUnit(name, getCell());
			CellUnit old = units.putIfAbsent(name, unit);
			if (old != null) {
				unit = old;
			}
		}
		return unit;
	}
}
