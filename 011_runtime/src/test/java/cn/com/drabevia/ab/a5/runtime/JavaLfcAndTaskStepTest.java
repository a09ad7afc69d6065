package cn.com.drabevia.ab.a5.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.persistence.IPersistence;
import cn.com.drabevia.ab.a5.runtime.persistence.IPersistenceManager;
import cn.com.drabevia.ab.a5.runtime.utils.CommonUtils;
import cn.com.drabevia.adps.AdpsInstance;
import cn.com.drabevia.afa.tci.server.EsbServer;
import cn.com.drabevia.afa.tci.server.TradeServer;
import cn.com.drabevia.stubs.abpm.AbpmServer;
import cn.com.drabevia.stubs.abpm.AbpmServer.Step;
import cn.com.drabevia.stubs.abpm.AbpmServer.Task;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.web.context.WebServerApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.util.FileSystemUtils;

/**
 * The Java side of the server runtime, started in-process in an application directory of
 * src/main/app plus src/test/app-java, whose workspace's class path (rcd/bin) gets this module's
 * test classes of package branch: a Java LFC with a MyBatis mapper, and the task-step process
 * ("index") against the ABPM, AFA and ESB stand-ins, its .rcdx steps on MariaDB (table t011_account).
 */
public class JavaLfcAndTaskStepTest {

	private static ConfigurableApplicationContext context;

	private static AbpmServer abpm;

	private static TradeServer afa;

	private static EsbServer esb;

	private static final AtomicReference<String> esbSeen = new AtomicReference<String>();

	private static IPersistence db;

	private static String base;

	@BeforeAll
	static void start() throws Exception {
		File home = CommonUtils.getApplicationDirectory();
		FileSystemUtils.deleteRecursively(new File(home, "config"));
		FileSystemUtils.deleteRecursively(CommonUtils.getWorkspaceDir());
		FileSystemUtils.copyRecursively(new File(home, "../../src/main/app"), home);
		FileSystemUtils.copyRecursively(new File(home, "../../src/test/app-java"), home);
		FileSystemUtils.copyRecursively(new File(home, "../test-classes/branch"), new File(home, "workspace/rcd/bin/branch"));

		abpm = new AbpmServer();
		Step fill = new Step("Fill", "take the input", "L");
		abpm.define("branch:open", Arrays.asList(
				new Task("apply", Arrays.asList(fill, new Step("save", "store the account", "R"), new Step("review", "review it", "A"))),
				new Task("change", Arrays.asList(fill, new Step("rename", "rename the account", "R"), new Step("close", "close", "A")))));
		abpm.define("branch:pay", Arrays.asList(new Task("charge",
				Arrays.asList(fill, new Step("fee", "fee", "R"), new Step("notice", "notice", "R"), new Step("sign", "sign", "A")))));
		abpm.define("branch:wait", Arrays.asList(new Task("wait", Arrays.asList(new Step("sign", "sign", "A")))));
		// the AFA trade service answers the fee of an amount (1%), the ESB service the total
		afa = new TradeServer(0, (id, mc, tc, data) -> new BigDecimal(JSON.parseObject(data).getString("amount")).movePointLeft(2).toPlainString());
		esb = new EsbServer(0, (api, headers, body) -> {
			esbSeen.set(api + " " + body);
			JSONObject in = JSON.parseObject(body);
			return "paid " + new BigDecimal(in.getString("amount")).add(new BigDecimal(in.getString("fee")));
		});
		context = SpringApplication.run(AgreeRuntimeApplication.class, "--server.port=0", "--ABPM.url=" + abpm.start(),
				"--agree.afa.port=" + afa.getPort(), "--agree.esb.port=" + esb.getPort());
		base = "http://127.0.0.1:" + ((WebServerApplicationContext) context).getWebServer().getPort();
		db = Context.getBase().get(IPersistenceManager.class).getDefault();
		db.sql("DROP TABLE IF EXISTS t011_account");
		db.sql("CREATE TABLE t011_account (ID VARCHAR(10) PRIMARY KEY, NAME VARCHAR(20))");
	}

	@AfterAll
	static void stop() throws Exception {
		db.sql("DROP TABLE IF EXISTS t011_account");
		context.close();
		abpm.stop();
		afa.close();
		esb.close();
	}

	@Test
	void javaLfcAnswersThroughItsMapperAndTheLfcItInvokesByName() throws Exception {
		JSONObject answer = post("/branch/greet", null, null, "greet", "{\"name\": \"teller\"}");
		assertEquals("Hello, teller!", answer.getJSONObject("result").getString("greeting"), answer.toString());
		assertEquals("TELLER!", answer.getJSONObject("result").getString("shout"));
	}

	@Test
	void stepRequestsStartTheProcessAndContinueItThroughSqlAndCustomSqlSteps() throws Exception {
		// Fill (L) puts the input into the trade's data, save (R, sql) inserts it, review (A) waits
		assertEquals("OK", post("/branch/step", "S-open", "", "open", "{\"acct\": {\"id\": \"1\", \"name\": \"Ann\"}}")
				.getJSONObject("OutArgs").getString("msg"));
		assertEquals("Ann", name("1"));
		// review done: ABPM goes on to the task change, whose rename (R, customSql) updates the row
		post("/branch/step", "S-open", "review", "open", "{\"acct\": {\"id\": \"1\", \"name\": \"Bob\"}}");
		assertEquals("Bob", name("1"));
	}

	@Test
	void rcdxStepsAskAfaAndEsbWithTheTradesData() throws Exception {
		post("/branch/step", "S-pay", "", "pay", "{\"pay\": {\"amount\": \"250\"}}");
		// the fee AFA answered went into the trade's data, and from there to ESB
		assertEquals("notice {\"amount\":\"250\",\"fee\":\"2.50\"}", esbSeen.get());
		JSONObject pay = JSON.parseObject((String) context.getBean(AdpsInstance.class).get("S-pay", String.class))
				.getJSONObject("adm").getJSONObject("pay");
		assertEquals("paid 252.50", pay.getString("notice"));
	}

	@Test
	void stepRequestWithoutStepKeyInAStartedProcessIsRefused() throws Exception {
		post("/branch/step", "S-wait", "", "wait", "{}");
		JSONObject outArgs = post("/branch/step", "S-wait", "", "wait", "{}").getJSONObject("OutArgs");
		assertEquals("400", outArgs.getString("errorcode"));
		assertEquals("当前执行交易为:wait,流程步骤为空,请通过请求头X-ABX-StepKey指定!", outArgs.getString("msg"));
	}

	@Test
	void stepRequestWithAStepKeyNotAheadIsRefusedWithTheEnginesMessage() throws Exception {
		post("/branch/step", "S-close", "", "open", "{\"acct\": {\"id\": \"2\", \"name\": \"Cy\"}}");
		// the process waits at review; close belongs to the next task
		JSONObject outArgs = post("/branch/step", "S-close", "close", "open", "{}").getJSONObject("OutArgs");
		assertEquals("[步骤]:close已经执行，请不要重复提交执行", outArgs.getString("msg"), outArgs.toString());
	}

	private static String name(String id) throws Exception {
		return db.sqlForList("SELECT NAME FROM t011_account WHERE ID=?", id).get(0).get("NAME");
	}

	/** POSTs body to the service with the task-step headers (module branch, trade and title trade). */
	private static JSONObject post(String path, String sessionId, String stepKey, String trade, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setReadTimeout(30000);
		connection.setRequestProperty("Content-Type", "application/json");
		if (sessionId != null) {
			connection.setRequestProperty("X-ABS-SessionId", sessionId);
			connection.setRequestProperty("X-ABX-StepKey", stepKey);
		}
		connection.setRequestProperty("X-ABX-ModuleName", "branch");
		connection.setRequestProperty("X-ABX-TradeName", trade);
		connection.setRequestProperty("X-ABX-TradeTitle", trade);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		int status = connection.getResponseCode();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				bytes.write(buffer, 0, n);
			}
		}
		String answer = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
		assertEquals(200, status, answer);
		return JSON.parseObject(answer);
	}
}
