package cn.com.drabevia.ab.trade.ext.persistence.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.drabevia.ab.communication.CommunicationPlugin;
import cn.com.drabevia.ab.task.EquinoxHost;
import cn.com.drabevia.ab.delta.DeltaPlugin;
import cn.com.drabevia.ab.resource.ResourcePlugin;
import cn.com.drabevia.ab.trade.TradePlugin;
import cn.com.drabevia.ab.trade.ext.persistence.IPersistence;
import cn.com.drabevia.ab.trade.ext.persistence.Mapping;
import cn.com.drabevia.ab.trade.ext.persistence.Record;
import cn.com.drabevia.ab.trade.local.LocalTradePlugin;
import cn.com.drabevia.monitor.MonitorPlugin;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * In the Eclipse runtime, the persistence prerequisite creates the table of a bean class named by
 * a checkTable extension, with its initial record, in the database that the configuration area's
 * persistence.properties names (MariaDB on 127.0.0.1).
 */
class PersistencePrerequisiteTest {

    private static final String TABLE = "T_H4B_BRANCH";

    public static class Branch {
        @Mapping(table = TABLE, columns = { "CODE" }, primaryKey = true)
        private String code;

        @Mapping(table = TABLE, columns = { "NAME" }, requisite = true)
        private String name;

        @Mapping(table = TABLE, columns = { "SEATS" })
        private int seats;
    }

    @Test
    void createsTheTableOfACheckTableBean(@TempDir File area) throws Exception {
        File config = new File(area, "config");
        config.mkdirs();
        try (InputStream in = getClass().getResourceAsStream("/persistence.properties")) {
            Files.copy(in, new File(config, "persistence.properties").toPath());
        }
        PersistenceTest.setMonitorDomainAsHostDoes();

        EquinoxHost host = new EquinoxHost(area);
        try {
            host.installPlatform();
            host.start("org.apache.felix.scr", "org.eclipse.equinox.common", "org.eclipse.core.jobs",
                    "org.eclipse.equinox.registry", "org.eclipse.equinox.preferences", "org.eclipse.core.contenttype",
                    "org.eclipse.equinox.app", "org.eclipse.core.runtime", "org.eclipse.core.filesystem",
                    "org.eclipse.core.resources");
            host.startOwn("cn.com.drabevia.ab.delta", DeltaPlugin.class);
            host.startOwn("cn.com.drabevia.ab.resource", ResourcePlugin.class);
            host.startOwn("cn.com.drabevia.ab.communication", CommunicationPlugin.class);
            host.startOwn("cn.com.drabevia.ab.trade", TradePlugin.class);
            host.startOwn("cn.com.drabevia.ab.trade.local", LocalTradePlugin.class);
            host.installOwn("cn.com.drabevia.ab.trade.ext.persistence.impl", PersistencePrerequisite.class, null).start();
            host.installOwn("test.persistence", PersistencePrerequisiteTest.class, null).start();

            IPersistence p = PersistenceAdapterFactory.getPersistence();
            p.sql("DROP TABLE IF EXISTS " + TABLE);

            assertTrue(new PersistencePrerequisite().start(new NullProgressMonitor()).isOK());

            List<Record> columns = p.sqlForList("desc " + TABLE);
            assertEquals(3, columns.size());
            assertEquals("PRI", columns.get(0).get("key"));
            List<Record> rows = p.sqlForList("SELECT CODE, NAME, SEATS FROM " + TABLE);
            assertEquals(1, rows.size());
            assertEquals("head office", rows.get(0).get("NAME"));
            assertEquals(12, ((Number) rows.get(0).get("SEATS")).intValue());

            p.sql("DROP TABLE " + TABLE);
        } finally {
            host.stop();
            PersistenceTest.releaseDataSourceMBean(PersistenceAdapterFactory.getPersistence());
        }
    }
}
