package cn.com.drabevia.ab.a5.runtime.logiclet;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * A published service of the workspace, run by the flow engine as the trade server starts it.
 */
class SampleFlowTest {

	@BeforeAll
	static void start() throws Exception {
		LogicletServer.start();
	}

	/** A published service of the workspace called by its name from a logiclet. */
	@Test
	@Timeout(30)
	void callServiceByServiceNameRunsThePublishedService() throws Throwable {
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("account", "42");
		Map<?, ?> response = (Map<?, ?>) LogicletServer.invoke("CallServiceByServiceName", "teller/pad", body).get("response");
		Map<?, ?> answer = (Map<?, ?>) response.get("teller/pad");
		assertEquals("0000000042", ((Map<?, ?>) answer.get("result")).get("padded"));
	}
}
