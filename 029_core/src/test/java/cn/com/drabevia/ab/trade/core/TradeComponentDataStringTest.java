package cn.com.drabevia.ab.trade.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import cn.com.drabevia.ab.delta.IDelta;
import cn.com.drabevia.commons.csv.CsvUtil;

class TradeComponentDataStringTest {

	static class SampleTrade extends Trade {
	}

	public static class NotedTrade extends Trade {
		public String note = "none";
		public int count;
	}

	private static ITradeContainer container(Map componentData, List<IDelta> deltas) {
		return (ITradeContainer) Proxy.newProxyInstance(ITradeContainer.class.getClassLoader(),
				new Class[] {ITradeContainer.class}, (proxy, method, args) -> {
					if (method.getName().equals("getTradeComponentData")) {
						return componentData;
					}
					if (method.getName().equals("delta")) {
						deltas.add((IDelta) args[0]);
						return null;
					}
					throw new UnsupportedOperationException(method.getName());
				});
	}

	@Test
	void componentDataSurvivesTheBase64CsvStringIntoDeltas() {
		Map text1 = new LinkedHashMap();
		text1.put("text", "账号 6222,\"x\"");
		text1.put("enabled", Boolean.FALSE);
		text1.put("maxLength", Integer.valueOf(19));
		Map data = new HashMap();
		data.put("text1", text1);

		SampleTrade source = new SampleTrade();
		source.setContainer(container(data, new ArrayList<IDelta>()));
		Map filter = Collections.singletonMap("WITHFIELDDATA", "false");
		String encoded = source.getTradeComponentDataString(filter);

		List<IDelta> deltas = new ArrayList<IDelta>();
		SampleTrade target = new SampleTrade();
		target.setContainer(container(Collections.emptyMap(), deltas));
		target.setTradeComponentDataString(encoded);

		Map restored = new HashMap();
		for (IDelta d : deltas) {
			assertEquals("text1", d.getComponentId());
			restored.put(d.getKey(), d.getClass().getSimpleName() + ":" + d.getValueDescription());
		}
		assertEquals(3, restored.size());
		assertEquals("StringDelta:账号 6222,\"x\"", restored.get("text"));
		assertEquals("BooleanDelta:false", restored.get("enabled"));
		assertEquals("IntegerDelta:19", restored.get("maxLength"));
	}

	@Test
	void fieldsMissingFromFieldDataGetTheirDefaults() {
		NotedTrade trade = new NotedTrade();
		trade.note = "changed";
		trade.count = 5;
		trade.setTradeFieldDataString(CsvUtil.mapToCsv(Collections.singletonMap("other", "x")));
		assertEquals("none", trade.note);
		assertEquals(0, trade.count);
	}
}
