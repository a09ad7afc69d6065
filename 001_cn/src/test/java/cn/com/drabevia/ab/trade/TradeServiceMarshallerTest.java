package cn.com.drabevia.ab.trade;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * An onEvent call goes through the marshaller both ways, as between client and
 * trade service: deltas out as CSV, operations back as CSV of CSV lines.
 */
class TradeServiceMarshallerTest {

	private final TradeServiceMarshaller marshaller = TradeServiceMarshaller.getInstance();

	/** A trade service whose onEvent answers with the given operations and keeps the deltas it got. */
	private ITradeService service(final ITradeOperation[] answer, final String[][] received) {
		return (ITradeService) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { ITradeService.class }, (proxy, method, args) -> {
					if (!method.getName().equals("onEvent")) {
						throw new UnsupportedOperationException(method.getName());
					}
					received[0] = (String[]) args[3];
					return answer;
				});
	}

	@Test
	void onEventCarriesDeltasAndOperationsWithQuotesCommasAndLineBreaks() {
		String[] deltas = { "string,c1,text,\"a, b\"", "map,c2,props,\"k,\"\"v\"\"\nk2,x\"", "" };
		ITradeOperation[] ops = {
				new TradeOperation(ITradeOperation.TYPE_SET_TRADE_ID, "c1", "text", "line1\nline2, \"q\"", "", "s"),
				new TradeOperation(ITradeOperation.TYPE_OPEN_TRADE, "c2", "", "", "misc,1", "") };
		String[][] received = new String[1][];

		Map request = marshaller.marshalOnEvent("t1", "c1", "click", deltas);
		Map reply = marshaller.delegateOnEvent(service(ops, received), request);
		ITradeOperation[] back = marshaller.mapToOperationArray(reply);

		assertArrayEquals(deltas, received[0]);
		assertEquals(ops.length, back.length);
		for (int i = 0; i < ops.length; i++) {
			assertEquals(ops[i].getType(), back[i].getType());
			assertEquals(ops[i].getComponentId(), back[i].getComponentId());
			assertEquals(ops[i].getKey(), back[i].getKey());
			assertEquals(ops[i].getValue(), back[i].getValue());
			assertEquals(ops[i].getMisc(), back[i].getMisc());
			assertEquals(ops[i].getStyle(), back[i].getStyle());
		}
	}

	@Test
	void noOperationsComeBackAsEmptyArray() {
		String[][] received = new String[1][];
		Map request = marshaller.marshalOnEvent("t1", "c1", "click", new String[0]);
		assertEquals(0, marshaller.mapToOperationArray(
				marshaller.delegateOnEvent(service(new ITradeOperation[0], received), request)).length);
		assertEquals(0, received[0].length);
		assertEquals(0, marshaller.mapToOperationArray(
				marshaller.delegateOnEvent(service(null, received), request)).length);
	}
}
