package ab.trademessagesender;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cn.com.drabevia.ab.communication.Cell;
import cn.com.drabevia.ab.communication.CellUnit;
import cn.com.drabevia.ab.communication.CommunicationPlugin;
import cn.com.drabevia.ab.trade.local.LoopbackServer;
import cn.com.drabevia.commons.csv.CsvUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * AFATradeMessageSender, a client Cell of its own, pushes a trade message through the server Cell
 * on loopback to a client's unit "domainDelegator".
 */
class AFATradeMessageSenderTest {

    @Test
    void pushesATradeMessageToAClientUnitThroughTheServerCell(@TempDir File area) throws Exception {
        try (LoopbackServer server = new LoopbackServer(area)) {
            CommunicationPlugin.getDefault().getCell().start();

            // the client: a bottom Cell "abc" with the unit the sender addresses, on the service
            // "tradeMessage" it asks for
            final List<Map> received = new CopyOnWriteArrayList<Map>();
            Cell client = new Cell("abc");
            client.setType("bottom");
            try {
                CellUnit delegator = new CellUnit("domainDelegator", client);
                delegator.registerService("tradeMessage", (data, monitor) -> {
                    received.add(data);
                    return new HashMap<String, String>();
                });
                delegator.register();
                assertEquals("abs.abc", client.getOid());

                // the address is a setting of the sender (its constructor's argument); main names
                // a fixed one
                AFATradeMessageSender sender = new AFATradeMessageSender(server.plainUrl());
                Map<String, String> props = new HashMap<String, String>();
                props.put("tradeCode", "test.sample.testAFAMessage.TestAFAMessage");
                sender.sendByOid("abs.abc", props, "AFA", "AFAMsg");

                assertEquals(1, received.size());
                assertEquals(props, CsvUtil.csvToMap((String) received.get(0).get("props")));
                assertEquals("AFA", received.get(0).get("app"));
                assertEquals("AFAMsg", received.get(0).get("content"));
            } finally {
                client.stop();
            }
        }
    }
}
