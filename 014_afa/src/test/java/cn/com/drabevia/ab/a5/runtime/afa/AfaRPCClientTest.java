package cn.com.drabevia.ab.a5.runtime.afa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.junit.jupiter.api.Test;
import org.springframework.cloud.context.scope.refresh.RefreshScope;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;

import cn.com.drabevia.afa.tci.server.TradeServer;

/**
 * AfaRPCClient sends a trade to the loopback AFA trade server stand-in and returns its answer.
 */
class AfaRPCClientTest {

	private static AnnotationConfigApplicationContext context(int port) {
		AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext();
		Map<String, Object> props = new HashMap<String, Object>();
		props.put("agree.afa.enabled", "true");
		props.put("agree.afa.host", "127.0.0.1");
		props.put("agree.afa.port", String.valueOf(port));
		props.put("agree.afa.recvTimeOut", "5000");
		props.put("agree.afa.otherProviderAddrs", "");
		ctx.getEnvironment().getPropertySources().addFirst(new MapPropertySource("test", props));
		ctx.registerBean("refreshScope", RefreshScope.class);
		ctx.register(AfaRPCClient.class);
		ctx.refresh();
		return ctx;
	}

	@Test
	void tradeGoesToServerAndAnswerComesBack() throws Exception {
		try (TradeServer server = new TradeServer(0, (id, mc, tc, data) -> {
			if ("9".equals(tc)) {
				throw new IllegalStateException("no such trade");
			}
			return "{\"mc\":\"" + mc + "\",\"tc\":\"" + tc + "\",\"echo\":" + data + "}";
		}); AnnotationConfigApplicationContext ctx = context(server.getPort())) {
			AfaRPCClient client = ctx.getBean(AfaRPCClient.class);

			Object answer = client.invoke("2", "M01", "T01", "{\"a\":1}", "msg-1", "/x/test.rcdx");
			assertEquals("{\"mc\":\"M01\",\"tc\":\"T01\",\"echo\":{\"a\":1}}", answer);

			// A failing trade on the server comes back as an error.
			assertThrows(ExecutionException.class, () -> client.invoke("2", "M01", "9", "{}", "msg-2", "/x/test.rcdx"));
		}
	}
}
