package ab.trademessagesender;

import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.drabevia.ab.trade.ITradeOperation;
import cn.com.drabevia.ab.trade.TradeServiceMarshaller;
import cn.com.drabevia.stubs.update.AbServer;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * AFATradeMessageSender, a client Cell of its own, sends a trade message through the AB server
 * stand-in's plain entry to its unit "domainDelegator", and the sample trade it names answers.
 */
class AFATradeMessageSenderTest {

    @Test
    void sendsATradeMessageThatTheServersTradeAnswers(@TempDir File plugins) throws Exception {
        try (AbServer server = new AbServer(new File("target/abs"), plugins, 0, 0, 0)) {
            // the address is a setting of the sender (its constructor's argument); main names a fixed one
            AFATradeMessageSender sender = new AFATradeMessageSender(server.plainUrl());
            Map<String, String> props = new HashMap<String, String>();
            props.put("tradeCode", "demo.Pay");
            Map answer = sender.send("abs/domainDelegator", props, "AFA", "AFAMsg");

            ITradeOperation[] ops = TradeServiceMarshaller.getInstance().mapToOperationArray(answer);
            assertTrue(Arrays.stream(ops).anyMatch(op -> op.getType() == ITradeOperation.TYPE_MERGE_DELTA && op.getValue().endsWith("AFA: AFAMsg")),
                    Arrays.asList(ops).toString());
        }
    }
}
