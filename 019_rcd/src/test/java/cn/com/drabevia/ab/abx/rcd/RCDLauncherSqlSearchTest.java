package cn.com.drabevia.ab.abx.rcd;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.data.SessionData;
import cn.com.drabevia.ab.a5.runtime.data.SessionMeta;
import cn.com.drabevia.ab.a5.runtime.persistence.IPersistence;
import cn.com.drabevia.ab.a5.runtime.persistence.IPersistenceManager;
import cn.com.drabevia.ab.a5.runtime.persistence.PersistenceManager;
import cn.com.drabevia.ab.a5.runtime.persistence.PersistenceManagerAdapterFactory;
import cn.com.drabevia.ab.a5.runtime.resource.ResourceDocumentTable;

/**
 * A sql .rcdx document in the trade's directory, run by RCDLauncher as a paged search on the
 * MariaDB at 127.0.0.1 (the paging SQL uses ROWNUM, so the connection runs in sql_mode ORACLE).
 */
class RCDLauncherSqlSearchTest {

	private static final String TABLE = "t019_rcd";

	private static final String RCDX = "{\"type\":\"sql\",\"configID\":\"db1\",\"meta\":{\"dbMeta\":{"
			+ "\"sql\":\"select ID, NAME from " + TABLE + "\",\"tableName\":\"" + TABLE + "\",\"req\":{},"
			+ "\"rsp\":{\"ID\":{\"field\":\"row:id\"},\"NAME\":{\"field\":\"row:name\"}}}}}";

	/** The same search with a request parameter: %{ID} is bound from req:id of the search parameters. */
	private static final String RCDX_BY_ID = RCDX.replace("from " + TABLE, "from " + TABLE + " where ID>=%{ID}")
			.replace("\"req\":{}", "\"req\":{\"ID\":{\"field\":\"req:id\",\"ignore\":false,\"condition\":\">=\"}}");

	/**
	 * The .rcdx document is JSON: type, configID and meta (what 010's JsonABXRCDParser reads).
	 */
	private static ABXRCD parseRcdx(String path, InputStream in) throws java.io.IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int n;
		while ((n = in.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		JSONObject o = JSON.parseObject(new String(bos.toByteArray(), StandardCharsets.UTF_8));
		ABXRCD rcd = new ABXRCD();
		rcd.setPath(path);
		rcd.setType(o.getString("type"));
		rcd.setConfigID(o.getString("configID"));
		rcd.setMeta(o.getObject("meta", Meta.class));
		return rcd;
	}

	@Test
	@SuppressWarnings("unchecked")
	void pagedSearch(@TempDir Path dir) throws Exception {
		withRows(dir, () -> {
			RCDSearchParameters pars = RCDSearchParameters.newInstance();
			pars.setReqDBData(new HashMap<String, Object>());
			pars.setSize(2);
			pars.setCurrentPage(2);
			RCDLauncher.executeForSearch("q", pars);

			assertEquals(5, pars.getTotalCount());
			assertEquals(3, pars.getTotalPage());
			List<Map<String, Object>> rows = pars.getRespDBData();
			assertEquals(2, rows.size());
			assertEquals("3", ((Map<String, Object>) rows.get(0).get("row")).get("id"));
			assertEquals("n4", ((Map<String, Object>) rows.get(1).get("row")).get("name"));

			RCDSearchParameters byId = RCDSearchParameters.newInstance();
			byId.setReqDBData(Collections.<String, Object>singletonMap("req", Collections.singletonMap("id", "4")));
			byId.setSize(10);
			byId.setCurrentPage(1);
			RCDLauncher.executeForSearch("p", byId);
			assertEquals(2, byId.getTotalCount());
			assertEquals("4", ((Map<String, Object>) byId.getRespDBData().get(0).get("row")).get("id"));
			assertEquals("n5", ((Map<String, Object>) byId.getRespDBData().get(1).get("row")).get("name"));
		});
	}

	/** A numeric request value is bound in its text form. */
	@Test
	@SuppressWarnings("unchecked")
	void searchWithANumericRequestValue(@TempDir Path dir) throws Exception {
		withRows(dir, () -> {
			RCDSearchParameters byId = RCDSearchParameters.newInstance();
			byId.setReqDBData(Collections.<String, Object>singletonMap("req", Collections.singletonMap("id", 4)));
			byId.setSize(10);
			byId.setCurrentPage(1);
			RCDLauncher.executeForSearch("p", byId);
			assertEquals(2, byId.getTotalCount());
			assertEquals("4", ((Map<String, Object>) byId.getRespDBData().get(0).get("row")).get("id"));
		});
	}

	/**
	 * A paged search whose NAME clause is dropped (no value, ignored) and whose ID clause is an in
	 * condition pages the statement as bound: two values for "2,4", nothing for NAME.
	 */
	@Test
	@SuppressWarnings("unchecked")
	void pagedSearchWithAnIgnoredFieldAndAnInCondition(@TempDir Path dir) throws Exception {
		withRows(dir, () -> {
			RCDSearchParameters pars = RCDSearchParameters.newInstance();
			pars.setReqDBData(Collections.<String, Object>singletonMap("req", Collections.singletonMap("ids", "2,4")));
			pars.setSize(10);
			pars.setCurrentPage(1);
			RCDLauncher.executeForSearch("r", pars);
			assertEquals(2, pars.getTotalCount());
			assertEquals(2, pars.getRespDBData().size());
			assertEquals("2", ((Map<String, Object>) pars.getRespDBData().get(0).get("row")).get("id"));
			assertEquals("n4", ((Map<String, Object>) pars.getRespDBData().get(1).get("row")).get("name"));
		});
	}

	/**
	 * A select and a delete run in one open transaction (the pool of config/persistence.properties
	 * in the application's directory, with server-side prepared statements) close every statement
	 * they prepare on its connection.
	 */
	@Test
	void transactionClosesItsStatements(@TempDir Path dir) throws Exception {
		Path config = Files.createDirectories(dir.resolve("app/config"));
		Files.write(config.resolve("persistence.properties"), Arrays.asList("Default=db1", "db1.JDBC.Driver=org.mariadb.jdbc.Driver",
				"db1.JDBC.ConnectionURL=jdbc:mariadb://127.0.0.1:3306/test?useServerPrepStmts=true&cachePrepStmts=false",
				"db1.JDBC.Username=root", "db1.JDBC.Password="), StandardCharsets.UTF_8);
		String userDir = System.getProperty("user.dir");
		System.setProperty("user.dir", dir.resolve("app").toString());
		try {
			PersistenceManagerAdapterFactory.getPersistenceManager();
		} finally {
			System.setProperty("user.dir", userDir);
		}
		withRows(dir, () -> {
			TransactionInstance ti = RCDLauncher.startxecuteForTransaction("q", false);
			try {
				assertEquals(5, ((List<?>) ti.getResultData()).size());
				RCDLauncher.executeForTransaction("d", ti, false);
				assertEquals(1, ti.getResultData());
				Field conn = TransactionInstance.class.getDeclaredField("conn");
				conn.setAccessible(true);
				Map<String, Long> status = new HashMap<>();
				try (Statement st = ((Connection) conn.get(ti)).createStatement();
						ResultSet rs = st.executeQuery("SHOW SESSION STATUS LIKE 'Com_stmt_%'")) {
					while (rs.next()) {
						status.put(rs.getString(1), rs.getLong(2));
					}
				}
				assertEquals(2L, status.get("Com_stmt_prepare"));
				assertEquals(2L, status.get("Com_stmt_close"));
			} finally {
				ti.rollback();
			}
		});
	}

	/** An empty value of a parameter that is not ignored is bound as "", and the statement runs. */
	@Test
	void executeWithAnEmptyValueThatIsNotIgnored(@TempDir Path dir) throws Exception {
		withRows(dir, () -> assertEquals(Collections.emptyList(), RCDLauncher.execute("n")));
	}

	private interface Check {
		void run() throws Exception;
	}

	/** Documents q, p, n, r and d of trade m/t1 over the rows 1..5 of the table, in the base context. */
	private static void withRows(Path dir, Check check) throws Exception {
		Path trade = Files.createDirectories(dir.resolve("workspace/m/t1"));
		Files.write(trade.resolve("q.rcdx"), RCDX.getBytes(StandardCharsets.UTF_8));
		Files.write(trade.resolve("p.rcdx"), RCDX_BY_ID.getBytes(StandardCharsets.UTF_8));
		Files.write(trade.resolve("n.rcdx"), RCDX.replace("from " + TABLE, "from " + TABLE + " where NAME=%{NAME}")
				.replace("\"req\":{}", "\"req\":{\"NAME\":{\"field\":\"req:name\",\"ignore\":false}}")
				.getBytes(StandardCharsets.UTF_8));
		Files.write(trade.resolve("r.rcdx"), RCDX.replace("from " + TABLE, "from " + TABLE + " where 1=1 AND NAME=%{NAME} AND ID in(%{ID}) ")
				.replace("\"req\":{}", "\"req\":{\"NAME\":{\"field\":\"req:name\",\"ignore\":true,\"condition\":\"=\"},"
						+ "\"ID\":{\"field\":\"req:ids\",\"ignore\":false,\"condition\":\"in\"}}")
				.getBytes(StandardCharsets.UTF_8));
		Files.write(trade.resolve("d.rcdx"), ("{\"type\":\"sql\",\"configID\":\"db1\",\"meta\":{\"dbMeta\":{\"sql\":\"delete from " + TABLE
				+ " where ID=%{ID}\",\"req\":{\"ID\":{\"field\":\"5\",\"ignore\":false}},\"rsp\":{}}}}").getBytes(StandardCharsets.UTF_8));
		Path props = dir.resolve("persistence.properties");
		Files.write(props, Arrays.asList("Default=db1", "db1.JDBC.Driver=org.mariadb.jdbc.Driver",
				"db1.JDBC.ConnectionURL=jdbc:mariadb://127.0.0.1:3306/test?sessionVariables=sql_mode=ORACLE", "db1.JDBC.Username=root",
				"db1.JDBC.Password="), StandardCharsets.UTF_8);
		ResourceDocumentTable table = new ResourceDocumentTable(dir.resolve("workspace").toFile());
		table.registerParser(ABXRCD.class, RCDLauncherSqlSearchTest::parseRcdx);
		IPersistenceManager manager = new PersistenceManager(props.toUri().toURL());
		SessionMeta meta = new SessionMeta();
		meta.setModuleName("m");
		meta.setTradeName("t1");
		SessionData sessionData = new SessionData();
		sessionData.setSessionMeta(meta);
		IPersistence db = manager.getDefault();
		db.sql("DROP TABLE IF EXISTS " + TABLE);
		db.sql("CREATE TABLE " + TABLE + " (ID VARCHAR(10) PRIMARY KEY, NAME VARCHAR(20))");
		Context base = Context.getBase();
		try {
			for (int i = 1; i <= 5; i++) {
				db.sql("INSERT INTO " + TABLE + " (ID, NAME) VALUES (?, ?)", String.valueOf(i), "n" + i);
			}
			base.set(ResourceDocumentTable.class, table);
			base.set(IPersistenceManager.class, manager);
			base.set(SessionData.class, sessionData);
			check.run();
		} finally {
			base.remove(ResourceDocumentTable.class);
			base.remove(IPersistenceManager.class);
			base.remove(SessionData.class);
			db.sql("DROP TABLE IF EXISTS " + TABLE);
		}
	}
}
