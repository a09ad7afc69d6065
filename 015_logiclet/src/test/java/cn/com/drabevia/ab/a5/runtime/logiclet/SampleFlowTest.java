package cn.com.drabevia.ab.a5.runtime.logiclet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.process.LogicletException;
import cn.com.drabevia.ab.a5.runtime.realm.process.ProcessException;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * A logic flow of the workspace made of this part's logiclets (pad, digest, amount gate, amount
 * format), run by the flow engine as the trade server starts it.
 */
class SampleFlowTest {

	@BeforeAll
	static void start() throws Exception {
		LogicletServer.start();
	}

	private static Map<String, Object> in(String amount) {
		Map<String, Object> in = new HashMap<String, Object>();
		in.put("account", "12345");
		in.put("amount", amount);
		return in;
	}

	@Test
	void flowRunsLogicletsAndTakesTheGatesEnds() throws Exception {
		ProcessResult result = (ProcessResult) LogicletServer.runFlow("flow-big", "/s/t/transfer.lfc", in("12345.6"));
		assertEquals("正常出口", result.getEnd());
		assertEquals("0000012345", result.getOutArgMap().get("padded"));
		assertEquals("692692acdf9c710fcc5eb9a60c1af429", result.getOutArgMap().get("digest"));
		assertEquals("12,345.6", result.getOutArgMap().get("shown"));

		result = (ProcessResult) LogicletServer.runFlow("flow-small", "/s/t/transfer.lfc", in("-3"));
		assertEquals("正常出口", result.getEnd());
		assertEquals("", result.getOutArgMap().get("shown"));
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

	@Test
	void failingLogicletEndsTheFlowInItsExceptionEnd() throws Exception {
		Object result = LogicletServer.runFlow("flow-bad", "/s/t/transfer.lfc", in("abc"));
		ProcessException pe = assertInstanceOf(ProcessException.class, result);
		LogicletException cause = assertInstanceOf(LogicletException.class, pe.getSubExceptionStack().peek());
		assertEquals("输入金额字符串为非数字！", cause.getText());
	}
}
