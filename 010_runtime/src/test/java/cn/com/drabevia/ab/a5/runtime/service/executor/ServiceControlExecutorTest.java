package cn.com.drabevia.ab.a5.runtime.service.executor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.AgreeLogicletScan;
import cn.com.drabevia.ab.a5.runtime.annotation.parser.AgreeDocumentParserScan;
import cn.com.drabevia.ab.a5.runtime.annotation.process.AgreeProcessDefinitionAdapterScan;
import cn.com.drabevia.ab.a5.runtime.boot.RuntimeInitializer;
import cn.com.drabevia.ab.a5.runtime.config.ApplicationContextProvider;
import cn.com.drabevia.ab.a5.runtime.service.handler.ResponseResult;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.GenericApplicationContext;

/**
 * A published service of the workspace (.csp → .csd → .lfc) run by name: its flow of three
 * logiclets with a gate answers with the logiclets' results.
 */
@AgreeLogicletScan(basePackages = "cn.com.drabevia.ab.a5.runtime.process.testlogiclets")
@AgreeDocumentParserScan(basePackages = "cn.com.drabevia.ab.a5.runtime.parser")
@AgreeProcessDefinitionAdapterScan(basePackages = "cn.com.drabevia.ab.a5.runtime.process")
public class ServiceControlExecutorTest {

	private static GenericApplicationContext spring;

	public static void main(String[] args) throws Exception {
		RuntimeInitializer.init(ServiceControlExecutorTest.class,
				new File(ServiceControlExecutorTest.class.getResource("/workspace").toURI()));
	}

	@BeforeAll
	static void start() throws Exception {
		spring = new GenericApplicationContext();
		spring.refresh();
		new ApplicationContextProvider().setApplicationContext(spring);
		main(new String[0]);
	}

	@AfterAll
	static void stop() {
		spring.close();
	}

	@Test
	void serviceRunsItsFlowAndAnswersWithLogicletResults() throws Exception {
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("name", "teller");
		body.put("amount", 21);
		ResponseResult result = new ServiceControlExecutor().runCsdServiceName("sample/greet", body);
		JSONObject answer = JSON.parseObject(result.getResult());
		assertEquals("teller!", answer.getJSONObject("result").getString("greeting"));
		assertEquals(42, answer.getJSONObject("result").getIntValue("doubled"));
	}

	@Test
	void urlArgumentsOfOneRequestDoNotReachTheNext() throws Exception {
		// the request data of a service is its body with the URL arguments merged in
		ServiceControlExecutor executor = new ServiceControlExecutor();
		Map<String, Object> urlArgs = new HashMap<String, Object>();
		urlArgs.put("name", "alice");
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("amount", 21);
		body.put("urlInArgs", urlArgs);
		executor.runCsdServiceName("sample/greet", body);
		assertEquals("alice", body.get("name"));

		body = new HashMap<String, Object>();
		body.put("amount", 21);
		executor.runCsdServiceName("sample/greet", body);
		assertEquals(null, body.get("name"));
	}
}
