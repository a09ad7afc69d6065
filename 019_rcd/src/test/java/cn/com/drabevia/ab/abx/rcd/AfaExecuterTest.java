package cn.com.drabevia.ab.abx.rcd;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;
import org.springframework.cloud.context.scope.refresh.RefreshScope;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;

import com.alibaba.fastjson.JSON;

import cn.com.drabevia.ab.a5.runtime.afa.AfaRPCClient;
import cn.com.drabevia.ab.a5.runtime.config.ApplicationContextProvider;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.afa.tci.server.TradeServer;

/**
 * An afa .rcdx document: its data handler (found in afa_DataHandlerMap by the document's path)
 * prepares the request, the AFA client sends it to the AFA trade server stand-in on loopback, and
 * the handler turns the answer into the result.
 */
class AfaExecuterTest {

	/**
	 * The data handler of "/demo/query.rcdx".
	 */
	@Communication
	public static class QueryHandler implements AFADataHandler {
		public Map<String, String> prepareRequestHeader() {
			return new HashMap<String, String>();
		}

		public Map<String, Object> prepareRequest() {
			Map<String, Object> req = new HashMap<String, Object>();
			req.put("acct", "6222");
			req.put("memo", null);
			return req;
		}

		public Object handleResponse(Object response) {
			return "handled:" + response;
		}
	}

	@Test
	void afaDocumentRunsThroughTradeServer() throws Exception {
		AtomicReference<String> seen = new AtomicReference<String>();
		try (TradeServer server = new TradeServer(0, (id, mc, tc, data) -> {
			seen.set(id + "/" + mc + "/" + tc + "/" + new TreeMap<String, Object>(JSON.parseObject(data)));
			return "{\"ret\":\"ok\"}";
		}); AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext()) {
			Map<String, Object> props = new HashMap<String, Object>();
			props.put("agree.afa.enabled", "true");
			props.put("agree.afa.host", "127.0.0.1");
			props.put("agree.afa.port", String.valueOf(server.getPort()));
			props.put("agree.afa.otherProviderAddrs", "");
			ctx.getEnvironment().getPropertySources().addFirst(new MapPropertySource("test", props));
			ctx.registerBean("refreshScope", RefreshScope.class);
			ctx.register(ApplicationContextProvider.class, AfaRPCClient.class);
			ctx.refresh();

			Map<String, Class<?>> handlers = new HashMap<String, Class<?>>();
			handlers.put("demo.query", QueryHandler.class);
			Context.getBase().set("afa_DataHandlerMap", handlers);

			AfaMeta afaMeta = new AfaMeta();
			afaMeta.setMc("M01");
			afaMeta.setTc("T02");
			Meta meta = new Meta();
			meta.setAfaMeta(afaMeta);
			ABXRCD rcd = new ABXRCD();
			rcd.setType("afa");
			rcd.setPath("/demo/query.rcdx");
			rcd.setConfigID("/demo/query.rcdx");
			rcd.setMeta(meta);

			Object result = new AfaExecuter().execute(rcd);

			assertEquals("handled:{\"ret\":\"ok\"}", result);
			// Null request values go out as "".
			assertEquals("2/M01/T02/{acct=6222, memo=}", seen.get());
		} finally {
			Context.getBase().remove("afa_DataHandlerMap");
		}
	}
}
