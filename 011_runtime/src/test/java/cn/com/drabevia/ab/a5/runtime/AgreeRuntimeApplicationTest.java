package cn.com.drabevia.ab.a5.runtime;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.ab.a5.runtime.data.DataModelDelta;
import cn.com.drabevia.ab.a5.runtime.data.JSONData;
import cn.com.drabevia.ab.a5.runtime.data.validation.DataValidateProperties;
import cn.com.drabevia.ab.a5.runtime.exception.LicenseValidateFailException;
import cn.com.drabevia.ab.a5.runtime.persistence.IPersistence;
import cn.com.drabevia.ab.a5.runtime.persistence.PersistenceManagerAdapterFactory;
import cn.com.drabevia.ab.a5.runtime.realm.DataModelRealm;
import cn.com.drabevia.ab.a5.runtime.trade.InvokeRequest;
import cn.com.drabevia.ab.a5.runtime.trade.InvokeResponse;
import cn.com.drabevia.ab.a5.runtime.utils.CommonUtils;
import cn.com.drabevia.ab.a5.runtime.utils.MD5Util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.web.context.WebServerApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.util.FileSystemUtils;

/**
 * The server runtime started on a free port of 127.0.0.1 behind the licence check of its start
 * class (which refuses without a licence), with the function control rules of the database, in an
 * application directory (the tests' working directory, a copy of src/main/app with its demo and
 * breakpoint upload services, plus src/test/app with a service whose flow has a log level of its
 * own, services whose flows have lfc, csd and CallLfc nodes, and a flow for /trade), and the jobs
 * of its web layer asked over HTTP.
 */
public class AgreeRuntimeApplicationTest {

	private static ConfigurableApplicationContext context;

	private static String base;

	private static File home;

	private static File workspace;

	@BeforeAll
	static void start() throws Exception {
		home = CommonUtils.getApplicationDirectory();
		workspace = CommonUtils.getWorkspaceDir();
		// a fresh copy of the application directory (the working directory is target/test-home)
		FileSystemUtils.deleteRecursively(home.toPath().resolve("config"));
		FileSystemUtils.deleteRecursively(workspace);
		FileSystemUtils.deleteRecursively(home.toPath().resolve("logs"));
		FileSystemUtils.copyRecursively(new File(home, "../../src/main/app"), home);
		FileSystemUtils.copyRecursively(new File(home, "../../src/test/app"), home);
		context = SpringApplication.run(AgreeRuntimeApplication.class, "--server.port=0", "--agree.runtime.functionControl.enableDB=true");
		base = "http://127.0.0.1:" + ((WebServerApplicationContext) context).getWebServer().getPort();
	}

	@AfterAll
	static void stop() {
		context.close();
	}

	@Test
	void tradeInfoAnswersRunningTradesAndUnknownOnes() throws Exception {
		JSONObject all = JSON.parseObject(get("/info/trade").body);
		assertEquals("10000", all.getString("errorcode"));
		assertTrue(all.getJSONArray("result").isEmpty());
		JSONObject one = JSON.parseObject(get("/info/trade?tradeName=/demo/hello/hello.lfc").body);
		assertEquals("10001", one.getString("errorcode"));
		assertEquals("unRun trade: /demo/hello/hello.lfc", one.getString("msg"));
	}

	@Test
	void startRefusesWithoutALicence() {
		LicenseValidateFailException refused = assertThrows(LicenseValidateFailException.class,
				() -> AgreeRuntimeApplication.main(new String[] { "--server.port=0" }));
		assertEquals("授权文件不存在 " + new File(home, "config").getAbsolutePath(), refused.getMessage());
	}

	@Test
	void serviceFlowLogsTheTraceHeadersOfItsRequest() throws Exception {
		String trace = "TRACE-" + System.nanoTime();
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("TraceId", trace);
		headers.put("TradeId", "T9");
		headers.put("BranchNum", "0101");
		headers.put("UserNum", "U7");
		Response response = request("POST", "/demo/hello", "application/json",
				"{\"Body\": {\"name\": \"teller\", \"amount\": \"1\"}}".getBytes(StandardCharsets.UTF_8), null, headers);
		assertEquals(200, response.status, response.body);
		assertTrue(log("logs/runtime.log").contains("[TraceInfo]:[" + trace + "#T9#0:demo#hello]"), "no trace line for " + trace);
	}

	@Test
	void flowOfLevelErrorLogsNoInfoAndItsCallersLevelComesBack() throws Exception {
		// t/quiet's flow has "logLevel": "ERROR"; the demo flow has none
		Response quiet = post("/t/quiet", "{\"Body\": {\"text\": \"psst\"}}");
		assertEquals("PSST", JSON.parseObject(quiet.body).getJSONObject("result").getString("text"), quiet.body);
		post("/demo/hello", "{\"Body\": {\"name\": \"x\", \"amount\": \"1\"}}");
		String log = log("logs/runtime.log");
		assertTrue(log.contains("[Begin]/demo/hello/hello.lfc/greeting"), log);
		assertFalse(log.contains("[Begin]/t/quiet/quiet.lfc/shout"), log);
		// the flow's end is logged at the level of its caller (the service, which has none)
		assertTrue(log.contains("[End]/t/quiet/quiet.lfc" + System.lineSeparator()), log);
	}

	@Test
	void tradeOfATellerIsLoggedInTheTellersFile() throws Exception {
		InvokeResponse response = invokeTrade("/t/convert.lfc", "T001");
		assertEquals("ABC", response.getOutArgMap().get("text"));
		File[] files = new File(home, "logs/teller").listFiles((dir, name) -> name.startsWith("T001"));
		assertEquals(1, files.length);
		assertTrue(log("logs/teller/" + files[0].getName()).contains("[Begin]/t/convert.lfc/convert"));
	}

	@Test
	void tradeMessageNamingAClassOutsideTheProgramIsNotInstantiated() {
		// as /trade decodes a message: a type outside the program's packages is not loaded, the data stays as sent
		assertEquals(new JSONObject(), JSONData.fromString("{\"c\":\"java.lang.StringBuilder\",\"d\":{}}").loadObject());
	}

	@Test
	void endedTradeIsNotListedAsRunning() throws Exception {
		assertEquals("正常出口", invokeTrade("/t/convert.lfc", null).getEnd());
		String errorcode = null;
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end && !"10001".equals(errorcode); Thread.sleep(100)) {
			errorcode = JSON.parseObject(get("/info/trade?tradeName=/t/convert.lfc").body).getString("errorcode");
		}
		assertEquals("10001", errorcode);
	}

	@Test
	void functionControlAnswersFromTheRulesTable() throws Exception {
		IPersistence db = PersistenceManagerAdapterFactory.getPersistenceManager().getDefault();
		db.sql(new String(Files.readAllBytes(new File(home, "config/function-control.sql").toPath()), StandardCharsets.UTF_8));
		db.sql("delete from AB_FUNCTION_CONTROL where CONTROL_FILE = ?", "test-control");
		String insert = "insert into AB_FUNCTION_CONTROL (CONTROL_FILE, LFC_PATH, NODE_ID, CONTROL_TYPE, SORT_NO, CONTROL_INFO) values (?, ?, ?, ?, ?, ?)";
		db.sql(insert, "test-control", "/demo/hello/hello.lfc", "n1", "AFTER", 2, "audit");
		db.sql(insert, "test-control", "/demo/hello/hello.lfc", "n1", "AFTER", 1, "mark");
		db.sql(insert, "test-control", "/demo/hello/hello.lfc", "n3", "BEFORE", 1, "limit");

		assertEquals("000000", JSON.parseObject(get("/config/control/refreshDB").body).getString("errorcode"));
		assertEquals(JSON.parseArray("[{\"nodeElements\": [{\"id\": \"n1\"}, {\"id\": \"n3\"}]}]"),
				JSON.parseArray(get("/config/control/query?controlFileName=test-control").body));
		assertEquals(JSON.parseArray("[{\"id\": \"n3\"}]"), JSON.parseArray(get("/config/control/query?controlFileName=test-control&controlId=n3").body));
		assertEquals(JSON.parseArray("[\"mark\", \"audit\"]"),
				JSON.parseArray(get("/config/control/querySorted?controlFileName=test-control&controlId=n1&type=AFTER").body));
		db.sql("delete from AB_FUNCTION_CONTROL where CONTROL_FILE = ?", "test-control");
	}

	@Test
	void exceptionInfoListsTheRegisteredExceptionCodes() throws Exception {
		JSONObject info = JSON.parseObject(get("/config/getExceptionInfo").body);
		assertEquals("U00007", info.getJSONObject("java.lang.IllegalStateException").getString("code"));
		assertEquals("P00001", info.getJSONObject("java.io.FileNotFoundException").getString("code"));
	}

	@Test
	void registeredLogicletsAreListedAndExported() throws Exception {
		String body = get("/getLogicletInfo").body;
		new ObjectMapper().readTree(body); // a strict reader (fastjson also takes a null key)
		JSONObject info = JSON.parseObject(body);
		assertEquals("StringFillRightByByte", JSON.parseObject(info.getJSONObject("bank").getString("/字符串处理类组件/字符串处理/字符串按字节右补齐")).getString("name"));
		JSONObject getRequestData = JSON.parseObject(info.getJSONObject("platform").getString("/CSD类/获取请求数据"));
		assertEquals("GetRequestData", getRequestData.getString("name"));
		assertEquals("cn.com.drabevia.ab.a5.runtime.logiclet.GetRequestData", getRequestData.getString("className"));

		Response export = get("/config/exportLogiclet?type=file&fileName=all.md");
		assertEquals("Attachment;filename=\"all.md\"", export.connection.getHeaderField("Content-Disposition"));
		assertTrue(export.body.startsWith("# 平台技术组件\r\n"), export.body);
		assertTrue(export.body.contains("#### 入参"), export.body);
		for (Object logiclet : info.getJSONObject("platform").values()) {
			String name = JSON.parseObject((String) logiclet).getString("name");
			assertTrue(export.body.contains("#### " + name + "\r\n"), name);
		}
	}

	@Test
	void serviceInfoListsThePublishedApisOfTheWorkspace() throws Exception {
		assertEquals(JSON.parseObject("{\"demo\":[\"hello\"],\"file\":[\"breakPointUpload\"],\"t\":[\"quiet\",\"pair\",\"ask\",\"call\"]}"), JSON.parseObject(get("/config/getServiceInfo").body));
		assertEquals("{\"demo\":[\"hello\"]}", get("/config/getServiceInfo?serviceName=demo&api=hello").body);
		assertEquals("{}", get("/config/getServiceInfo?serviceName=demo&api=other").body);
	}

	@Test
	void publishedServiceAnswersWithTheResultOfItsFlow() throws Exception {
		// the sample flow: P_ReplaceStr, then the gate AmountCompare (amount > 0?), then AmountInComma
		Response response = post("/demo/hello", "{\"Body\": {\"name\": \"teller\", \"amount\": \"1234567.50\"}}");
		assertEquals(200, response.status, response.body);
		JSONObject result = JSON.parseObject(response.body).getJSONObject("result");
		assertEquals("Hello, teller!", result.getString("greeting"));
		assertEquals("1,234,567.50", result.getString("amount"));

		response = post("/demo/hello", "{\"Body\": {\"name\": \"x\", \"amount\": \"-5\"}}");
		result = JSON.parseObject(response.body).getJSONObject("result");
		assertEquals("Hello, x!", result.getString("greeting"));
		assertFalse(result.containsKey("amount"), response.body);
	}

	@Test
	void dataValidationRefusesAnXmlBodyWhoseDigestDoesNotMatch() throws Exception {
		DataValidateProperties validation = context.getBean(DataValidateProperties.class);
		validation.setType(DataValidateProperties.TypeEnum.random_md5);
		validation.setEnabled(true);
		try {
			byte[] xml = "<req><name>teller</name><amount>1</amount></req>".getBytes(StandardCharsets.UTF_8);
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("X-AmebaCloud-RandomNumber", "42");
			headers.put("X-AmebaCloud-VerifyData", MD5Util.md5(("42" + new String(xml, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8)));
			Response response = request("POST", "/demo/hello", "application/xml", xml, null, headers);
			assertEquals(200, response.status, response.body);
			headers.put("X-AmebaCloud-VerifyData", "0123");
			response = request("POST", "/demo/hello", "application/xml", xml, null, headers);
			assertEquals(400, response.status, response.body);
			assertEquals("4019", JSON.parseObject(response.body).getJSONObject("OutArgs").getString("errorcode"));
		} finally {
			validation.setEnabled(false);
		}
	}

	@Test
	void lfcNodeAnswersTheOutputsOfItsSubFlow() throws Exception {
		// t/pair's lfc node runs t/pair/compare.lfc with a = x, b = y and goes on by its end "greater"
		JSONObject result = JSON.parseObject(post("/t/pair", "{\"Body\": {\"x\": \"5\", \"y\": \"3\"}}").body).getJSONObject("result");
		assertEquals(JSON.parseObject("{\"pair\": \"5/3\", \"end\": \"greater\"}"), result);
	}

	@Test
	void failingSubFlowTakesTheExceptionExitOfItsNode() throws Exception {
		// compare.lfc's AmountCompare refuses "five": the lfc node's exception next reads the code of its error
		JSONObject result = JSON.parseObject(post("/t/pair", "{\"Body\": {\"x\": \"five\", \"y\": \"3\"}}").body).getJSONObject("result");
		assertEquals(JSON.parseObject("{\"error\": \"3008\"}"), result);
	}

	@Test
	void csdNodeGetsTheAnswerOfTheServiceItCalls() throws Exception {
		// t/ask's csd node POSTs {"Body": {"text": "psst"}} to t/quiet of this server (the port goes into its csdUrl)
		File flow = new File(workspace, "t/ask/ask.lfc");
		write(flow, new String(Files.readAllBytes(flow.toPath()), StandardCharsets.UTF_8).replace("http://127.0.0.1:PORT", base)
				.getBytes(StandardCharsets.UTF_8));
		String quiet = JSON.parseObject(post("/t/ask", "{}").body).getJSONObject("result").getString("quiet");
		assertEquals("PSST", JSON.parseObject(quiet).getJSONObject("result").getString("text"), quiet);
	}

	@Test
	void subFlowOfCallLfcRunsItsNodes() throws Exception {
		Response response = post("/t/call", "{\"Body\": {\"text\": \"hey\"}}");
		assertEquals("HEY", JSON.parseObject(response.body).getJSONObject("result").getString("shouted"), response.body);
		assertTrue(log("logs/runtime.log").contains("[Begin]/t/call/shout.lfc/shout"));
	}

	@Test
	void breakPointUploadStoresTheChunksAndMergesThem() throws Exception {
		// /file/breakPointUpload is the shipped service file/breakPointUpload: UploadFileForBreakPoint,
		// which reads the multipart request itself; it drops the last two bytes (the line end) of each chunk
		FileSystemUtils.deleteRecursively(new File(home, "uploaded/bp"));
		String data = "{\"blockSize\":\"4\",\"totalSize\":\"6\",\"blockCount\":\"%d\",\"fileName\":\"bp.txt\",\"serial\":\"s1\",\"relativePath\":\"r\",\"time\":\"20260101\"}";
		JSONObject first = JSON.parseObject(upload("/file/breakPointUpload", "data", String.format(data, 1), "bp.txt", "abcd\r\n").body).getJSONObject("result");
		assertEquals("{\"msg\":\"临时文件上传成功\"}", first.getString("msg"));
		assertEquals(null, first.getString("path"));
		JSONObject last = JSON.parseObject(upload("/file/breakPointUpload", "data", String.format(data, 2), "bp.txt", "ef\r\n").body).getJSONObject("result");
		assertEquals("{\"msg\":\"文件上传成功\"}", last.getString("msg"));
		assertEquals("abcdef", new String(Files.readAllBytes(new File(last.getString("path")).toPath()), StandardCharsets.UTF_8));
	}

	@Test
	void breakPointUploadAnswersTheErrorOfABadChunk() throws Exception {
		String data = "{\"blockSize\":\"%s\",\"totalSize\":\"6\",\"blockCount\":\"1\",\"fileName\":\"bad.txt\",\"serial\":\"s2\",\"relativePath\":\"%s\"}";
		JSONObject outArgs = JSON.parseObject(upload("/file/breakPointUpload", "data", String.format(data, "", "r"), "bad.txt", "ab\r\n").body).getJSONObject("OutArgs");
		assertEquals("3001", outArgs.getString("errorcode"), outArgs.toString());
		assertEquals("For input string: \"\"", outArgs.getString("msg"));
		outArgs = JSON.parseObject(upload("/file/breakPointUpload", "data", String.format(data, "4", "../.."), "bad.txt", "ab\r\n").body).getJSONObject("OutArgs");
		assertTrue(outArgs.getString("msg").startsWith("路径超出目录范围"), outArgs.toString());
		outArgs = JSON.parseObject(post("/file/breakPointUpload", "{}").body).getJSONObject("OutArgs");
		assertEquals("Error: 表单必须包含 enctype=multipart/form-data", outArgs.getString("msg"));
	}

	@Test
	void breakPointUploadTakesTheFirstChunkOfAFileOf3GB() throws Exception {
		String data = "{\"blockSize\":\"1048576\",\"totalSize\":\"3221225472\",\"blockCount\":\"1\",\"fileName\":\"big.bin\",\"serial\":\"s3\",\"relativePath\":\"r\",\"time\":\"20260101\"}";
		String answer = upload("/file/breakPointUpload", "data", data, "big.bin", "abcd\r\n").body;
		assertEquals("{\"msg\":\"临时文件上传成功\"}", JSON.parseObject(answer).getJSONObject("result").getString("msg"), answer);
	}

	@Test
	void unknownServiceIsAnsweredAsJsonByTheExceptionAdvice() throws Exception {
		Response response = post("/nosuch/api", "{}");
		assertEquals(500, response.status);
		JSONObject outArgs = JSON.parseObject(response.body).getJSONObject("OutArgs");
		assertEquals("500", outArgs.getString("errorcode"));
		assertTrue(outArgs.getString("msg").contains("nosuch/api"), outArgs.getString("msg"));

		response = post("/demo/nosuch", "{}");
		assertEquals(500, response.status);
		assertTrue(response.body.contains("demo/nosuch"), response.body);
	}

	@Test
	void uploadStoresTheFileAndRefusesToOverwriteIt() throws Exception {
		File dir = new File(home, "uploaded");
		new File(dir, "up.txt").delete();
		Response response = upload("/uploadFile", "destDir", dir.getAbsolutePath(), "up.txt", "uploaded content");
		assertEquals("000000", JSON.parseObject(response.body).getJSONObject("OutArgs").getString("errorcode"), response.body);
		assertEquals("uploaded content", new String(Files.readAllBytes(new File(dir, "up.txt").toPath()), StandardCharsets.UTF_8));

		response = upload("/uploadFile", "destDir", dir.getAbsolutePath(), "up.txt", "other");
		assertEquals(400, response.status);
		assertEquals("100003", JSON.parseObject(response.body).getJSONObject("OutArgs").getString("errorcode"));
		assertEquals("uploaded content", new String(Files.readAllBytes(new File(dir, "up.txt").toPath()), StandardCharsets.UTF_8));

		// the upload control is off: only the application directory takes files
		File outside = new File(home.getParentFile(), "outside");
		new File(outside, "up.txt").delete();
		response = upload("/uploadFile", "destDir", outside.getAbsolutePath(), "up.txt", "other");
		assertEquals("100006", JSON.parseObject(response.body).getJSONObject("OutArgs").getString("errorcode"), response.body);
		assertFalse(new File(outside, "up.txt").exists());
	}

	@Test
	void downloadSendsTheFileWholeOrTheRequestedRange() throws Exception {
		File file = new File(home, "download/d.txt");
		write(file, "0123456789".getBytes(StandardCharsets.UTF_8));
		Response whole = request("POST", "/downloadFile", "application/x-www-form-urlencoded",
				("filePath=" + file.getAbsolutePath()).getBytes(StandardCharsets.UTF_8), null);
		assertEquals(200, whole.status);
		assertEquals("0123456789", whole.body);

		Response range = request("POST", "/downloadFile", "application/x-www-form-urlencoded",
				"filePath=download/d.txt&isAbsolutePath=false&isBreakpoint=true".getBytes(StandardCharsets.UTF_8), "bytes=2-5");
		assertEquals(206, range.status);
		assertEquals("bytes 2-5/10", range.connection.getHeaderField("Content-Range"));
		assertTrue(range.body.startsWith("2345"), range.body);

		Response missing = request("POST", "/downloadFile", "application/x-www-form-urlencoded",
				"filePath=download/none.txt&isAbsolutePath=false".getBytes(StandardCharsets.UTF_8), null);
		assertEquals(400, missing.status);
		assertEquals("100004", JSON.parseObject(missing.body).getJSONObject("OutArgs").getString("errorcode"));

		// the download control is off: only files of the application directory are sent
		Response outside = request("POST", "/downloadFile", "application/x-www-form-urlencoded",
				("filePath=" + new File(home, "../../pom.xml").getCanonicalPath()).getBytes(StandardCharsets.UTF_8), null);
		assertEquals(400, outside.status);
		assertEquals("100006", JSON.parseObject(outside.body).getJSONObject("OutArgs").getString("errorcode"));
	}

	@Test
	void deleteFileRemovesWorkspaceFilesOnly() throws Exception {
		File file = new File(workspace, "tmp/del.txt");
		write(file, new byte[] { 1 });
		JSONObject result = JSON.parseObject(get("/deleteFile?filePath=tmp/del.txt").body).getJSONObject("OutArgs");
		assertEquals("000000", result.getString("errorcode"));
		assertFalse(file.exists());

		File outside = new File(home, "keep.txt");
		write(outside, new byte[] { 1 });
		result = JSON.parseObject(get("/deleteFile?filePath=../keep.txt").body).getJSONObject("OutArgs");
		assertEquals("100005", result.getString("errorcode"));
		assertTrue(outside.exists());
	}

	@Test
	void unzipFileExtractsIntoTheWorkspace() throws Exception {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream zos = new ZipOutputStream(zip)) {
			zos.putNextEntry(new ZipEntry("unz/a/x.txt"));
			zos.write("zipped".getBytes(StandardCharsets.UTF_8));
			zos.closeEntry();
		}
		write(new File(workspace, "zips/u.zip"), zip.toByteArray());
		JSONObject result = JSON.parseObject(get("/unzipFile?filePath=zips/u.zip&charset=UTF-8").body).getJSONObject("OutArgs");
		assertEquals("000000", result.getString("errorcode"));
		assertEquals("zipped", new String(Files.readAllBytes(new File(workspace, "unz/a/x.txt").toPath()), StandardCharsets.UTF_8));
	}

	@Test
	void sourceServletsSendTheLogicletAndWorkspaceSources() throws Exception {
		byte[] src = "src zip".getBytes(StandardCharsets.UTF_8);
		write(new File(home, "src.zip"), src);
		assertArrayEquals(src, get("/servlets/ApplyForLogicletSource/").bytes);

		write(new File(workspace, "m/java/Foo.java"), "class Foo {}".getBytes(StandardCharsets.UTF_8));
		Response zip = get("/servlets/ApplyForWorkspaceLogicletSource/");
		assertEquals("attachment;fileName=workspaceLogiclet.zip", zip.connection.getHeaderField("Content-Disposition"));
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip.bytes))) {
			ZipEntry entry = in.getNextEntry();
			assertEquals("m/java/Foo.java", entry.getName());
			assertEquals("class Foo {}", new String(readAll(in), StandardCharsets.UTF_8));
			assertEquals(null, in.getNextEntry());
		}
	}

	@Test
	void md5AndGzipUploadServletsCheckTheFileContent() throws Exception {
		File source = new File(home, "gz/source.txt");
		write(source, "gzip me".getBytes(StandardCharsets.UTF_8));
		String md5 = MD5Util.md5(source);
		assertEquals(md5, get("/servlets/getFileMd5/?filePath=" + source.getAbsolutePath()).body);
		assertEquals("null", get("/servlets/getFileMd5/?filePath=" + new File(home, "gz/none").getAbsolutePath()).body);

		ByteArrayOutputStream gz = new ByteArrayOutputStream();
		try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
			out.write("gzip me".getBytes(StandardCharsets.UTF_8));
		}
		File target = new File(home, "gz/target.txt");
		Response ok = request("POST", "/servlets/gzipUploadFile/?filePath=" + target.getAbsolutePath() + "&fileMd5=" + md5,
				"application/octet-stream", gz.toByteArray(), null);
		assertEquals(200, ok.status);
		assertEquals("gzip me", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));

		File bad = new File(home, "gz/bad.txt");
		Response conflict = request("POST", "/servlets/gzipUploadFile/?filePath=" + bad.getAbsolutePath() + "&fileMd5=0123",
				"application/octet-stream", gz.toByteArray(), null);
		assertEquals(409, conflict.status);
		assertFalse(bad.exists());

		// files outside the application directory are neither written nor read
		File outside = new File(home.getParentFile(), "gz-outside.txt");
		outside.delete();
		assertEquals(403, request("POST", "/servlets/gzipUploadFile/?filePath=" + outside.getAbsolutePath(),
				"application/octet-stream", gz.toByteArray(), null).status);
		assertFalse(outside.exists());
		assertEquals(403, get("/servlets/getFileMd5/?filePath=" + new File(home, "../../pom.xml").getCanonicalPath()).status);
	}

	@Test
	void gzipDownloadSendsTheFileWhoseMd5GetFileMd5Answers() throws Exception {
		// the desktop client's form: the path after the servlet name, "/" escaped as %2F
		File file = new File(home, "gz/down.txt");
		write(file, "download me".getBytes(StandardCharsets.UTF_8));
		Response response = get("/servlets/gzipDownloadFile/" + file.getAbsolutePath().replace("/", "%2F"));
		assertEquals(200, response.status);
		byte[] content;
		try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(response.bytes))) {
			content = readAll(in);
		}
		assertEquals("download me", new String(content, StandardCharsets.UTF_8));
		assertEquals(get("/servlets/getFileMd5/?filePath=" + file.getAbsolutePath().replace("/", "%2F")).body,
				MD5Util.md5(content));
		assertEquals(500, get("/servlets/gzipDownloadFile/" + new File(home, "gz/none").getAbsolutePath().replace("/", "%2F")).status);
		assertEquals(403, get("/servlets/gzipDownloadFile/" + new File(home, "../../pom.xml").getCanonicalPath().replace("/", "%2F")).status);
	}

	@Test
	void changedConfigurationIsRefreshedWhileRunning() throws Exception {
		// not yet a download path: the request filter takes it for a service and finds none
		assertEquals(400, request("POST", "/fetchFile", "application/x-www-form-urlencoded", "filePath=x".getBytes(), null).status);
		write(new File(home, "config/application.yml"),
				("file-download:\n  downloadServices:\n    downloadFile:\n      - /downloadFile\n      - /fetchFile\n").getBytes(StandardCharsets.UTF_8));
		File file = new File(home, "download/f.txt");
		write(file, "fetched".getBytes(StandardCharsets.UTF_8));
		byte[] form = ("filePath=" + file.getAbsolutePath()).getBytes(StandardCharsets.UTF_8);
		Response response = null;
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(200)) {
			response = request("POST", "/fetchFile", "application/x-www-form-urlencoded", form, null);
			if (response.status == 200) {
				break;
			}
		}
		assertEquals(200, response.status);
		assertEquals("fetched", response.body);
		new File(home, "config/application.yml").delete();
	}

	private static final class Response {
		HttpURLConnection connection;
		int status;
		byte[] bytes;
		String body;
	}

	private static Response post(String path, String json) throws IOException {
		return request("POST", path, "application/json", json.getBytes(StandardCharsets.UTF_8), null);
	}

	private static Response get(String path) throws IOException {
		return request("GET", path, null, null, null);
	}

	private static String log(String path) throws IOException {
		return new String(Files.readAllBytes(new File(home, path).toPath()), StandardCharsets.UTF_8);
	}

	/** The trade's answer to an invoke of the flow, by a client whose shared TellerInfo names the teller (if any). */
	private static InvokeResponse invokeTrade(String flow, String teller) throws IOException {
		InvokeRequest invoke = new InvokeRequest();
		invoke.setName(flow);
		invoke.setInvokeId(1);
		invoke.setInArgMap(new HashMap<String, Object>(Collections.singletonMap("text", "abc")));
		if (teller != null) {
			DataModel tellerInfo = new DataModel(new DataModelRealm("client"));
			tellerInfo.set("G_TELLER", teller);
			invoke.setSharedDelta(Collections.<String, DataModelDelta>singletonMap("TellerInfo", tellerInfo.commit()));
		}
		Response response = request("POST", "/trade", "text/json", new JSONData(invoke).toString().getBytes(StandardCharsets.UTF_8), null);
		assertEquals(200, response.status, response.body);
		Object answer = JSONData.fromString(response.body).loadObject();
		assertTrue(answer instanceof InvokeResponse, response.body);
		return (InvokeResponse) answer;
	}

	private static Response upload(String path, String field, String value, String fileName, String content) throws IOException {
		String boundary = "----b" + System.nanoTime();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		String text = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field + "\"\r\n\r\n" + value + "\r\n"
				+ "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n"
				+ "Content-Type: text/plain\r\n\r\n" + content + "\r\n--" + boundary + "--\r\n";
		body.write(text.getBytes(StandardCharsets.UTF_8));
		return request("POST", path, "multipart/form-data; boundary=" + boundary, body.toByteArray(), null);
	}

	private static Response request(String method, String path, String contentType, byte[] body, String range) throws IOException {
		return request(method, path, contentType, body, range, Collections.<String, String>emptyMap());
	}

	private static Response request(String method, String path, String contentType, byte[] body, String range,
			Map<String, String> headers) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
		connection.setRequestMethod(method);
		for (Map.Entry<String, String> header : headers.entrySet()) {
			connection.setRequestProperty(header.getKey(), header.getValue());
		}
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(20000);
		if (range != null) {
			connection.setRequestProperty("Range", range);
		}
		if (body != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", contentType);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body);
			}
		}
		Response response = new Response();
		response.connection = connection;
		response.status = connection.getResponseCode();
		InputStream in = response.status >= 400 ? connection.getErrorStream() : connection.getInputStream();
		response.bytes = in == null ? new byte[0] : readAll(in);
		response.body = new String(response.bytes, StandardCharsets.UTF_8);
		return response;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void write(File file, byte[] content) throws IOException {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(content);
		}
	}
}
