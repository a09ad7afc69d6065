package cn.com.drabevia.ab.trade.local;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.drabevia.ab.communication.CellUnit;
import cn.com.drabevia.ab.communication.CommunicationPlugin;
import cn.com.drabevia.ab.trade.ITradeIssueListener;
import cn.com.drabevia.ab.trade.ITradeOperation;
import cn.com.drabevia.ab.trade.ITradeService;
import cn.com.drabevia.ab.trade.TradePlugin;
import cn.com.drabevia.ab.trade.TradeServiceMarshaller;
import cn.com.drabevia.ab.testscripts.Main;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * 001's trace-replay tester replays a recorded trace of the trade demo.Pay (the trade of
 * {@link TradeServiceProviderTest}) against the local trade service behind the server Cell on
 * loopback.
 */
class TraceReplayTest {

    /**
     * The server's unit "tradeServer", which the tester's InvokeHandler addresses as
     * "&lt;parentOid&gt;/tradeServer". No part of the tree holds this end, so the test's stands in
     * for it: each "invoke" goes through TradeServiceMarshaller's delegate methods to the "local"
     * trade service, and the answer goes back with its invoke id. Issues are not carried back to
     * the client here.
     */
    static class TradeServer implements CellUnit.Listener {
        final List<String> methods = new CopyOnWriteArrayList<String>();
        final List<ITradeOperation> eventAnswers = new CopyOnWriteArrayList<ITradeOperation>();
        private final CellUnit unit;

        TradeServer(CellUnit unit) {
            this.unit = unit;
        }

        public void handleMap(String sourceOid, Map map) {
            TradeServiceMarshaller marshaller = TradeServiceMarshaller.getInstance();
            ITradeService service = TradePlugin.getDefault().getTradeService(TradePlugin.TRADESERVICE_LOCAL);
            String method = (String) map.get("m");
            methods.add(method);
            Map result;
            if ("tradeCreate".equals(method)) {
                map.put("tradeListener", Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class<?>[] { ITradeIssueListener.class },
                        (proxy, m, args) -> m.getReturnType() == String.class ? "" : null));
                result = marshaller.delegateTradeCreate(service, map);
            } else if ("tradeInit".equals(method)) {
                result = marshaller.delegateTradeInit(service, map);
            } else if ("onEvent".equals(method)) {
                result = marshaller.delegateOnEvent(service, map);
                for (ITradeOperation op : marshaller.mapToOperationArray(result)) {
                    eventAnswers.add(op);
                }
            } else if ("closeTrade".equals(method)) {
                result = marshaller.delegateCloseTrade(service, map);
            } else {
                result = new HashMap();
            }
            result.put("type", "invoke");
            result.put("iId", map.get("iId"));
            try {
                unit.sendMap(sourceOid, result);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Test
    void replaysARecordedTraceAgainstTheTradeServiceBehindTheServerCell(@TempDir File area) throws Exception {
        TradeServiceProviderTest.writePayProject(area);
        File trace = new File(getClass().getResource("Pay.abtrace").toURI());

        try (LoopbackServer server = new LoopbackServer(area)) {
            server.host.startOwn("cn.com.drabevia.ab.trade", TradePlugin.class);
            server.host.startOwn("cn.com.drabevia.ab.trade.local", LocalTradePlugin.class);
            CellUnit unit = CommunicationPlugin.getDefault().getCellUnit("tradeServer");
            TradeServer tradeServer = new TradeServer(unit);
            unit.setListener(tradeServer);
            unit.register();

            Main main = new Main(server.plainUrl(), trace.getPath());
            assertEquals(0, main.init());
            try {
                assertEquals(0, main.run(), "the replay reported a failure");
            } finally {
                main.end();
            }

            assertEquals(java.util.Arrays.asList("tradeCreate", "tradeInit", "onEvent", "closeTrade"),
                    tradeServer.methods);
            List<String> deltas = new ArrayList<String>();
            for (ITradeOperation op : tradeServer.eventAnswers) {
                if (op.getType() == 4) {
                    deltas.add(op.getValue());
                }
            }
            assertTrue(deltas.contains("string,LBL,text,paid 12.50"), "UI deltas: " + deltas);
        }
    }
}
