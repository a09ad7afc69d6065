/*
 * Tracks connections that are still open so they can all be closed together. The list is
 * copy-on-write, so closeConnections iterates a snapshot. A removeConnections call made while
 * closing does not disturb the loop.
 */
package cn.com.drabevia.ab.a5.runtime.persistence;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 数据源相关信息.
 *  
 * 
 */
public class ConnectionInfo {
    private static final Log logger = LogFactory.getLog(ConnectionInfo.class);
    private List<PersistenceConnection> unclosedConnections = new CopyOnWriteArrayList<PersistenceConnection>();

    /**
     * 关闭所有数据库连接.
     */
    public void closeConnections() {
        Iterator<PersistenceConnection> connectionIterator = unclosedConnections.iterator();
        while (connectionIterator.hasNext()) {
            try {
                // Closing does not remove the connection from the list, and each failure is logged
                // before moving on.
                connectionIterator.next().close();
            } catch (SQLException e) {
                logger.error(e.getMessage(), e);
            }
        }
    }

    /**
     * 添加连接标记.
     * 
     * @param conn 连接
     */
    public void addConnections(PersistenceConnection conn) {
        unclosedConnections.add(conn);
    }

    /**
     * 删除连接标记.
     * 
     * @param conn 连接
     */
    public void removeConnections(PersistenceConnection conn) {
        unclosedConnections.remove(conn);
    }

}
