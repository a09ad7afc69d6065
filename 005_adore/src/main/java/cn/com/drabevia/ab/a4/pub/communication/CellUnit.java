package cn.com.drabevia.ab.a4.pub.communication;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A named unit of the client cell that offers services to the other parties; a message for the
 * unit names the service that answers it.
 */
public class CellUnit {

	private final String name;

	private final Cell cell;

	private final Map<String, ICellUnitService> services = new ConcurrentHashMap<String, ICellUnitService>();

	public CellUnit(String name, Cell cell) {
		this.name = name;
		this.cell = cell;
	}

	public String getName() {
		return name;
	}

	public Cell getCell() {
		return cell;
	}

	/**
	 * Makes the unit reachable under its name; a second unit of the same name is refused.
	 */
	public synchronized void register() throws IOException {
		cell.registerUnit(this);
	}

	public synchronized void unregister() {
		cell.unregisterUnit(name);
	}

	public void registerService(String key, ICellUnitService service) {
		services.put(key, service);
	}

	/**
	 * Answers a request for one of the unit's services.
	 */
	public Map handleRequest(String service, Map data) throws IOException {
		ICellUnitService s = services.get(service);
		if (s == null) {
			throw new IOException("no service " + service + " in cell unit " + name);
		}
		return s.run(data);
	}
}
