package cn.com.drabevia.ab.trade.ext.persistence.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.drabevia.ab.trade.ext.persistence.IPersistence;
import cn.com.drabevia.ab.trade.ext.persistence.Mapping;
import cn.com.drabevia.ab.trade.ext.persistence.MappingAccessor;
import cn.com.drabevia.ab.trade.ext.persistence.PojoMapping;
import cn.com.drabevia.ab.trade.ext.persistence.Record;
import cn.com.drabevia.ab.trade.ext.persistence.Where;
import cn.com.drabevia.ab.trade.ext.persistence.Where.ConditionOperator;
import cn.com.drabevia.monitor.MonitorPlugin;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * IPersistence against MariaDB on 127.0.0.1, configured by the test's persistence.properties.
 */
class PersistenceTest {

    private static final String TABLE = "T_H4B_ACCOUNT";

    @PojoMapping(table = TABLE, primaryKey = { "ID" })
    public static class Account {
        @Mapping(table = TABLE, columns = { "ID" }, primaryKey = true)
        private String id;

        @Mapping(table = TABLE, columns = { "NAME" })
        private String name;

        @Mapping(table = TABLE, columns = { "BALANCE" })
        private Integer balance;

        public Account() {
        }

        Account(String id, String name, Integer balance) {
            this.id = id;
            this.name = name;
            this.balance = balance;
        }
    }

    public static class Openings {
        @Mapping(table = TABLE, columns = { "OPENED" })
        private Calendar[][] opened;
    }

    private static IPersistence p;

    /**
     * In the host, MonitorPlugin's constructor names the JMX domain after the product before any
     * data source registers its MBean; outside the runtime the test names it the same way.
     */
    static void setMonitorDomainAsHostDoes() throws Exception {
        Field domain = MonitorPlugin.class.getDeclaredField("mbeanDomainName");
        domain.setAccessible(true);
        if (domain.get(null) == null) {
            domain.set(null, "bec");
        }
    }

    /**
     * Only one data source can hold the MBean name at a time in one JVM; tests that make their own
     * give it back when done.
     */
    static void releaseDataSourceMBean(IPersistence persistence) {
        if (persistence != null) {
            MonitorPlugin.unregisterMonitorMBean(persistence.getDataSource());
        }
    }

    @BeforeAll
    static void setUp() throws Exception {
        setMonitorDomainAsHostDoes();
        p = new Persistence(PersistenceTest.class.getResource("/persistence.properties"));
        p.sql("DROP TABLE IF EXISTS " + TABLE);
        p.sql("CREATE TABLE " + TABLE + " (ID VARCHAR(20) NOT NULL PRIMARY KEY, NAME VARCHAR(50), BALANCE INT)");
    }

    @AfterAll
    static void tearDown() throws Exception {
        p.sql("DROP TABLE IF EXISTS " + TABLE);
        releaseDataSourceMBean(p);
    }

    private static Account find(String id) throws Exception {
        // Every mapped field of a query template must hold a value; the key alone selects.
        List<Account> found = p.queryList(new Account(id, "", 0));
        return found.isEmpty() ? null : found.get(0);
    }

    @Test
    void beanCrudWhereAndPaging() throws Exception {
        assertEquals(1, p.insert(new Account("A1", "alice", 50)));
        assertEquals(1, p.insert(new Account("A2", "alina", 150)));
        assertEquals(1, p.insert(new Account("A3", "bob", 300)));

        // Two conditions: a LIKE that gets wildcards on both ends, and a lower bound.
        Where where = new Where(TABLE, Where.and(Where.get("NAME", ConditionOperator.LIKE, "li"),
                Where.get("BALANCE", ConditionOperator.GE, 100)));
        List<Record> rows = p.queryList(null, where);
        assertEquals(1, rows.size());
        assertEquals("A2", rows.get(0).get("ID"));

        // Second page of one row, in ID order.
        Where all = new Where(TABLE, Where.get("BALANCE", ConditionOperator.GE, 0));
        all.putOrder("ID");
        List<Record> page = p.queryList(null, all, 1, 1);
        assertEquals(1, page.size());
        assertEquals("A2", page.get(0).get("ID"));

        // Named parameters go through the named-parameter parser.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("low", 100);
        params.put("name", "bob");
        assertEquals(1, p.sqlForList("SELECT ID FROM " + TABLE + " WHERE BALANCE > :low AND NAME <> :name", params).size());

        Account a2 = new Account("A2", null, 175);
        assertEquals(1, p.update(a2));
        Account reread = find("A2");
        assertEquals(Integer.valueOf(175), reread.balance);
        assertEquals("alina", reread.name);

        assertEquals(1, p.delete(new Account("A3", null, null)));
        assertNull(find("A3"));
    }

    @Test
    void endWithoutCommitRollsBack() throws Exception {
        final AtomicBoolean rolledBack = new AtomicBoolean();
        p.startTransaction();
        try {
            p.addRollBackRunnable(new Runnable() {
                public void run() {
                    rolledBack.set(true);
                }
            });
            p.insert(new Account("R1", "rolled", 1));
            assertEquals("R1", find("R1").id);
        } finally {
            p.endTransaction();
        }
        assertNull(find("R1"));
        assertTrue(rolledBack.get());

        p.startTransaction();
        try {
            p.insert(new Account("C1", "committed", 1));
            p.commitTransaction();
        } finally {
            p.endTransaction();
        }
        assertEquals("committed", find("C1").name);
        p.delete(new Account("C1", null, null));
    }

    @Test
    void pooledConnectionGoesBackToThePoolOnClose() throws Exception {
        PersistenceDataSource ds = (PersistenceDataSource) p.getDataSource();
        Connection first = ds.getConnection();
        Connection real = PersistenceDataSource.unwrapConnection(first);
        first.close();
        // The handed-back handle is dead; the physical connection is reused by the next borrower.
        assertThrows(SQLException.class, () -> first.createStatement());
        Connection second = ds.getConnection();
        try {
            assertSame(real, PersistenceDataSource.unwrapConnection(second));
            assertTrue(second.isValid(1));
        } finally {
            second.close();
        }
    }

    @Test
    void startAfterCommitBeforeEndKeepsTheTransactionsConnection() throws Exception {
        p.startTransaction();
        try {
            Connection first = p.getCurrentConnection();
            p.commitTransaction();
            p.startTransaction();
            try {
                assertSame(first, p.getCurrentConnection());
            } finally {
                p.endTransaction();
            }
        } finally {
            p.endTransaction();
        }
    }

    @Test
    void twoDimensionalCalendarFieldIsFilledFromRecords() throws Exception {
        Record record = new Record(TABLE);
        record.set("OPENED", new Timestamp(86400000L));
        Openings openings = new Openings();
        Field field = Openings.class.getDeclaredField("opened");
        field.setAccessible(true);
        MappingAccessor.getInstance().getAccesslet(List.class).setMultipleRecordsValues(openings, field,
                Collections.singletonList(new Object[] { record }));
        assertEquals(86400000L, openings.opened[0][0].getTimeInMillis());
    }
}
