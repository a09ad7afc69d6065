package cn.com.drabevia.ab.abx.rcd;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;
import org.springframework.cloud.context.scope.refresh.RefreshScope;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;

import cn.com.drabevia.ab.a5.runtime.afa.EsbRPCClient;
import cn.com.drabevia.ab.a5.runtime.config.ApplicationContextProvider;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.data.SessionData;
import cn.com.drabevia.afa.tci.server.EsbServer;

/**
 * An esb .rcdx document: the data handler's header and request go to the ESB stand-in's api in
 * the document's encoding, and the handler turns the answer into the result.
 */
class EsbExecuterTest {

	@Communication
	public static class TransferHandler implements AFADataHandler {
		public Map<String, String> prepareRequestHeader() {
			Map<String, String> header = new HashMap<String, String>();
			header.put("X-Teller", "T1");
			return header;
		}

		public Map<String, Object> prepareRequest() {
			Map<String, Object> req = new HashMap<String, Object>();
			req.put("name", "张三");
			return req;
		}

		public Object handleResponse(Object response) {
			return "handled:" + response;
		}
	}

	@Test
	void esbDocumentRunsThroughEsbServer() throws Exception {
		AtomicReference<String> seen = new AtomicReference<String>();
		try (EsbServer server = new EsbServer(0, (api, headers, body) -> {
			seen.set(api + "/" + headers.get("X-teller") + "/" + body);
			return "{\"ret\":\"好\"}";
		}); AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext()) {
			Map<String, Object> props = new HashMap<String, Object>();
			props.put("agree.esb.host", "127.0.0.1");
			props.put("agree.esb.port", String.valueOf(server.getPort()));
			ctx.getEnvironment().getPropertySources().addFirst(new MapPropertySource("test", props));
			ctx.registerBean("refreshScope", RefreshScope.class);
			ctx.register(ApplicationContextProvider.class, EsbRPCClient.class);
			ctx.refresh();

			Map<String, Class<?>> handlers = new HashMap<String, Class<?>>();
			handlers.put("demo.transfer", TransferHandler.class);
			Context.getBase().set("afa_DataHandlerMap", handlers);

			ESBMeta esbMeta = new ESBMeta();
			esbMeta.setProtocol("http");
			esbMeta.setMsgFormat("json");
			esbMeta.setMsgEncode("GBK");
			esbMeta.setApiName("transfer");
			Meta meta = new Meta();
			meta.setEsbMeta(esbMeta);
			ABXRCD rcd = new ABXRCD();
			rcd.setType("esb");
			rcd.setPath("/demo/transfer.rcdx");
			rcd.setMeta(meta);

			Object result = new EsbExecuter().execute(rcd);

			assertEquals("handled:{\"ret\":\"好\"}", result);
			assertEquals("transfer/T1/{\"name\":\"张三\"}", seen.get());
		} finally {
			Context.getBase().remove("afa_DataHandlerMap");
		}
	}

	public static class ListHandler implements CustomCommInter {
		public Map<String, String> prepareRequestHeader() {
			return new HashMap<String, String>();
		}

		public Map<String, Object> prepareRequest() {
			putAdmObj("v:a.items[0]", "x");
			putAdmObj("v:a.items[1]", "y");
			putAdmObj("v:a.items[0]", "z");
			putAdmObj("v:a.tags[1]", "t");
			putAdmObj("v:a.rows[1].n", "r");
			return new HashMap<String, Object>();
		}

		public Object sendCommunication(Map<String, String> requestHeader, Map<String, Object> requestBody) {
			return "";
		}

		public Object handleResponse(Object respData) {
			return getAdmObj("v:a.items[0]") + "," + getAdmObj("v:a.items[1]") + "," + getAdmObj("v:a.tags[0]") + ","
					+ getAdmObj("v:a.tags[1]") + "," + getAdmObj("v:a.rows[1].n");
		}
	}

	@Test
	void customCommSetsIndexedItems() {
		Map<String, Class<?>> handlers = new HashMap<String, Class<?>>();
		handlers.put("demo.list", ListHandler.class);
		Context.getBase().set("esb_customCommDataMap", handlers);
		Context.getBase().set(SessionData.class, new SessionData());
		try {
			ABXRCD rcd = new ABXRCD();
			rcd.setPath("/demo/list.rcdx");
			assertEquals("z,y,,t,r", new CustomEsbMete().execute(rcd));
		} finally {
			Context.getBase().remove("esb_customCommDataMap");
			Context.getBase().remove(SessionData.class);
		}
	}
}
