package cn.com.drabevia.ab.trade.ext.persistence.impl;

import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.drabevia.monitor.MonitorPlugin;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The pool on MariaDB on 127.0.0.1, with a data source of its own sized for each case.
 */
class PersistenceDataSourceTest {

    private static PersistenceDataSource pool(int maximumConnections) throws Exception {
        PersistenceTest.setMonitorDomainAsHostDoes();
        Map<String, String> props = new HashMap<String, String>();
        props.put("JDBC.Driver", "com.mysql.cj.jdbc.Driver");
        props.put("JDBC.ConnectionURL", "jdbc:mysql://127.0.0.1:3306/test?useSSL=false&allowPublicKeyRetrieval=true");
        props.put("JDBC.Username", "root");
        props.put("JDBC.Password", "");
        props.put("Pool.MaximumConnections", String.valueOf(maximumConnections));
        props.put("Pool.MaximumIdleConnections", String.valueOf(maximumConnections));
        props.put("Pool.TimeToWait", "4000");
        return new PersistenceDataSource(props);
    }

    @Test
    void connectionReturnedAfterAnInterruptedWaitGoesToTheNextBorrower() throws Exception {
        final PersistenceDataSource ds = pool(1);
        try {
            Connection held = ds.getConnection();
            Thread waiter = new Thread(new Runnable() {
                public void run() {
                    try {
                        ds.getConnection().close();
                    } catch (SQLException e) {
                        // interrupted: no connection
                    }
                }
            });
            waiter.start();
            for (int i = 0; i < 100 && waiter.getState() != Thread.State.TIMED_WAITING; i++) {
                Thread.sleep(20);
            }
            waiter.interrupt();
            waiter.join(5000);
            held.close();
            // The pool's only connection must not go to the waiter that gave up.
            held = ds.getConnection();
            assertTrue(held.isValid(1));
            held.close();
        } finally {
            ds.forceCloseAll();
            MonitorPlugin.unregisterMonitorMBean(ds);
        }
    }
}
