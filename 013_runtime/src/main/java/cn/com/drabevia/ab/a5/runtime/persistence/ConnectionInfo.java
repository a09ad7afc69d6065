/*
 * Keeps a registry of persistence connections. addConnections registers a connection,
 * removeConnections unregisters it, and closeConnections closes every connection registered at the
 * moment it starts.
 */
package cn.com.drabevia.ab.a5.runtime.persistence;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 存储未释放的连接信息
 */
public class ConnectionInfo {
    private static final Log logger = LogFactory.getLog(ConnectionInfo.class);
    /**
     * This is a copy-on-write list. Iteration runs over a snapshot, so adds or removes from other
     * threads during closeConnections neither throw nor change the current pass.
     */
    private List<IPersistenceConnection> unclosedConnections = new CopyOnWriteArrayList<>();

    public void closeConnections() {
        Iterator<IPersistenceConnection> it = unclosedConnections.iterator();
        while (it.hasNext()) {
            try {
                // A failing close is logged, and the loop moves on so the remaining connections
                // still get closed. Closed entries stay in the list until removeConnections is
                // called.
                it.next().close();
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
        }
    }

    public void addConnections(IPersistenceConnection conn) {
        unclosedConnections.add(conn);
    }

    public void removeConnections(IPersistenceConnection conn) {
        unclosedConnections.remove(conn);
    }
}
