package cn.com.drabevia.ab.a5.runtime.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * IPersistence against the MariaDB at 127.0.0.1:3306 (database test).
 */
class PersistenceMariaDbTest {

	private static final String TABLE = "t017_persistence";

	private static Persistence persistence;

	/** A pool of MariaDB on this machine with at most the given number of connections. */
	private static Map<String, String> mariaDbPool(String maximumConnections) {
		Map<String, String> props = new HashMap<String, String>();
		props.put("JDBC.Driver", "org.mariadb.jdbc.Driver");
		props.put("JDBC.ConnectionURL", "jdbc:mariadb://127.0.0.1:3306/test");
		props.put("JDBC.Username", "root");
		props.put("JDBC.Password", "");
		props.put("Pool.MaximumConnections", maximumConnections);
		props.put("Pool.MaximumIdleConnections", maximumConnections);
		return props;
	}

	@BeforeAll
	static void setUp() throws Exception {
		persistence = new Persistence(null, "test", mariaDbPool("2"));
		persistence.sql("DROP TABLE IF EXISTS " + TABLE);
		persistence.sql("CREATE TABLE " + TABLE + " (ID VARCHAR(10) PRIMARY KEY, NAME VARCHAR(20))");
	}

	@AfterAll
	static void tearDown() throws Exception {
		persistence.sql("DROP TABLE IF EXISTS " + TABLE);
		persistence.clean();
	}

	@Test
	void addAndExecuteOutsideATransactionCommitsAndEndsIt() throws Exception {
		assertEquals(1, persistence.addAndExecute(Arrays.asList("INSERT INTO " + TABLE + " (ID, NAME) VALUES (?, ?)"),
				Arrays.<Object[]> asList(new Object[] { "5", "erin" })));
		assertNull(persistence.getCurrentConnection());
		assertEquals("erin", find("5").get("NAME"));
		persistence.delete(row("5", null));
	}

	private static Record row(String id, String name) {
		Record r = new Record(TABLE);
		r.setKeyColumn("ID");
		r.set("ID", id);
		if (name != null) {
			r.set("NAME", name);
		}
		return r;
	}

	private static Record find(String id) throws Exception {
		Record template = new Record(TABLE);
		template.set("ID", null);
		template.set("NAME", null);
		Where where = new Where(TABLE);
		where.addEntry("ID", id);
		return persistence.querySingle(template, where);
	}

	/** Maps a key of another table, in another category. */
	public static class Person {
		@Mapping(table = TABLE, columns = { "ID" }, primaryKey = true)
		public String id;
		@Mapping(table = TABLE, columns = { "NAME" })
		public String name;
		@Mapping(table = "t017_card", columns = { "CARD_NO" }, primaryKey = true, category = "card")
		public String cardNo;
	}

	@Test
	void updateOfAnObjectUsesOnlyTheKeysOfItsCategory() throws Exception {
		persistence.insert(row("7", "gus"));
		Person p = new Person();
		p.id = "7";
		p.name = "hal";
		p.cardNo = "c1";
		assertEquals(1, persistence.update(p));
		assertEquals("hal", find("7").get("NAME"));
		persistence.delete(row("7", null));
	}

	@Test
	void insertQueryUpdateDelete() throws Exception {
		assertEquals(1, persistence.insert(row("1", "alice")));
		assertEquals("alice", find("1").get("NAME"));

		assertEquals(1, persistence.update(row("1", "bob")));
		assertEquals("bob", find("1").get("NAME"));

		List<Record> all = persistence.sqlForList("SELECT ID, NAME FROM " + TABLE + " WHERE ID = ?", "1");
		assertEquals(1, all.size());

		assertEquals(1, persistence.delete(row("1", null)));
		assertNull(find("1"));
	}

	@Test
	void sqlBindsANullParameter() throws Exception {
		assertEquals(1, persistence.sql("INSERT INTO " + TABLE + " (ID, NAME) VALUES (?, ?)", "4", null));
		assertTrue(find("4") != null);
		assertNull(find("4").get("NAME"));
		persistence.delete(row("4", null));
	}

	@Test
	void transactionNotCommittedIsRolledBack() throws Exception {
		persistence.startTransaction();
		try {
			persistence.insert(row("2", "carol"));
			// The insert is visible inside the transaction ...
			assertEquals("carol", find("2").get("NAME"));
		} finally {
			persistence.endTransaction();
		}
		// ... and gone after ending it without commit.
		assertNull(find("2"));

		persistence.startTransaction();
		try {
			persistence.insert(row("3", "dave"));
			persistence.commitTransaction();
		} finally {
			persistence.endTransaction();
		}
		assertTrue(find("3") != null);
		persistence.delete(row("3", null));
	}

	@Test
	void startAfterCommitBeforeEndReusesTheTransaction() throws Exception {
		persistence.startTransaction();
		try {
			persistence.insert(row("6", "fay"));
			persistence.commitTransaction();
			Object outer = persistence.getCurrentConnection();
			persistence.startTransaction();
			try {
				assertSame(outer, persistence.getCurrentConnection());
			} finally {
				persistence.endTransaction();
			}
		} finally {
			persistence.endTransaction();
		}
		assertNull(persistence.getCurrentConnection());
		assertEquals("fay", find("6").get("NAME"));
		persistence.delete(row("6", null));
	}

	@Test
	void refreshQueryRunsOnAnIdlePooledConnection() throws Exception {
		Map<String, String> props = mariaDbPool("1");
		props.put("Pool.RefreshQuery", "SELECT @refreshed := 1");
		props.put("Pool.RefreshConnectionPeriod", "100");
		PersistenceDataSource ds = new PersistenceDataSource("refresh", props);
		try {
			ds.getConnection().close();
			Thread.sleep(500);
			Connection conn = ds.getConnection();
			try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery("SELECT @refreshed")) {
				assertTrue(rs.next());
				assertEquals(1, rs.getInt(1));
			} finally {
				conn.close();
			}
		} finally {
			ds.getTimer().cancel();
			ds.getObjectPool().close();
		}
	}
}
