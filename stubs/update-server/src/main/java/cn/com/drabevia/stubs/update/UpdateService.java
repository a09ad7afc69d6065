/*
 * Part of the stand-in for the AB server (see AbServer): its unit "updateService", which 026's
 * UpdateScheduler, UpdateWizard and ABCUpdateRequester address as "<parentOid>/updateService".
 */
package cn.com.drabevia.stubs.update;

import cn.com.drabevia.ab.communication.CellUnit;
import cn.com.drabevia.ab.communication.ICellUnitService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Hands out the sources of plug-in updates. A client that has every plug-in the servlet lists
 * registers itself ("registerSourceOid"): it is told to start its peer update server
 * ("startUpdateServer" to its unit updateModuleClient). A client that lacks some ("needUpdate") is
 * sent "redirect": to a registered source of its network (sourceIp, sourceNetIp), or to this
 * server's update servlet (sourceIp "abs"). A source a client could not download from
 * ("badSourceOid") is dropped. Every request gets an empty answer.
 */
public class UpdateService implements ICellUnitService {

    /** oid of each registered source: { ip, netip } */
    private final Map<String, String[]> sources = new ConcurrentHashMap<String, String[]>();

    private final CellUnit unit;

    public UpdateService(CellUnit unit) {
        this.unit = unit;
    }

    public Map run(Map data, IProgressMonitor monitor) {
        String app = (String) data.get("app");
        String oid = (String) data.get("oid");
        System.out.println("updateService: " + app + " from " + (oid == null ? data.get("ip") : oid));
        if ("registerSourceOid".equals(app)) {
            sources.put(oid, new String[] { (String) data.get("ip"), (String) data.get("netip") });
            tell(oid, "startUpdateServer", null);
        } else if ("needUpdate".equals(app)) {
            String[] source = null;
            for (Map.Entry<String, String[]> e : sources.entrySet()) {
                if (!e.getKey().equals(oid) && e.getValue()[1].equals(data.get("netip"))) {
                    source = e.getValue();
                }
            }
            tell(oid, "redirect", source == null ? new String[] { "abs", "" } : source);
        } else if ("badSourceOid".equals(app)) {
            for (Iterator<String[]> it = sources.values().iterator(); it.hasNext();) {
                if (it.next()[0].equals(data.get("ip"))) {
                    it.remove();
                }
            }
        }
        return new HashMap();
    }

    /** Sends app (and a source) to the client's unit updateModuleClient, on a thread of its own: the request is answered meanwhile. */
    private void tell(final String clientOid, String app, String[] source) {
        final Map<String, String> map = new HashMap<String, String>();
        map.put("app", app);
        if (source != null) {
            map.put("sourceIp", source[0]);
            map.put("sourceNetIp", source[1]);
        }
        new Thread(() -> {
            try {
                System.out.println("updateService: " + map + " to " + clientOid);
                unit.exchangeMap(clientOid + "/updateModuleClient", "updateModuleClient", map);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, "updateService-" + app).start();
    }
}
