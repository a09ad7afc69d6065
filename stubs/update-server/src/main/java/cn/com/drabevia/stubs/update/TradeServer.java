/*
 * Part of the stand-in for the AB server (see AbServer): its units "tradeServer", which 001's
 * testscripts InvokeHandler addresses as "<parentOid>/tradeServer", and "domainDelegator", which
 * AFATradeMessageSender addresses as "<oid>/domainDelegator".
 */
package cn.com.drabevia.stubs.update;

import cn.com.drabevia.ab.communication.CellUnit;
import cn.com.drabevia.ab.communication.ICellUnitService;
import cn.com.drabevia.ab.delta.StringDelta;
import cn.com.drabevia.ab.trade.ITradeIssueListener;
import cn.com.drabevia.ab.trade.ITradeOperation;
import cn.com.drabevia.ab.trade.ITradeService;
import cn.com.drabevia.ab.trade.TradePlugin;
import cn.com.drabevia.ab.trade.TradeServiceMarshaller;
import cn.com.drabevia.commons.csv.CsvUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Runs the trades it receives on the "local" trade service (034's trade engine).
 * <ul>
 * <li>tradeServer: each "invoke" goes through TradeServiceMarshaller's delegate methods, and the
 * answer goes back with its invoke id.</li>
 * <li>domainDelegator, service "tradeMessage": the message (app, content) goes to a new trade of
 * the code that its props name ("tradeCode"); the trade's answer is the reply ("oA").</li>
 * </ul>
 * Issues (a trade calling its client) are not carried to the client: they fail.
 */
public class TradeServer implements CellUnit.Listener, ICellUnitService {

    private final CellUnit unit;

    public TradeServer(CellUnit unit) {
        this.unit = unit;
    }

    private static ITradeService service() {
        return TradePlugin.getDefault().getTradeService(TradePlugin.TRADESERVICE_LOCAL);
    }

    public void handleMap(String sourceOid, Map map) {
        TradeServiceMarshaller marshaller = TradeServiceMarshaller.getInstance();
        String method = (String) map.get("m");
        Map result;
        if ("tradeCreate".equals(method)) {
            map.put("tradeListener", new NoIssues());
            result = marshaller.delegateTradeCreate(service(), map);
        } else if ("tradeInit".equals(method)) {
            result = marshaller.delegateTradeInit(service(), map);
        } else if ("onEvent".equals(method)) {
            result = marshaller.delegateOnEvent(service(), map);
        } else if ("onMessage".equals(method)) {
            result = marshaller.delegateOnMessage(service(), map);
        } else if ("onResume".equals(method)) {
            result = marshaller.delegateOnResume(service(), map);
        } else if ("closeTrade".equals(method)) {
            result = marshaller.delegateCloseTrade(service(), map);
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

    public Map run(Map data, IProgressMonitor monitor) {
        Map props = CsvUtil.csvToMap((String) data.get("props"));
        // the trade's window: this Cell, which the message was sent to
        String[] window;
        try {
            window = new String[] { new StringDelta("#storeData#", "G_ABC_OID", unit.getCell().getOid()).toCsv(),
                    new StringDelta("#storeData#", "ABC_VIEWID", "domainDelegator").toCsv() };
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ITradeOperation[] answer = service().tradeCreate((String) props.get("tradeCode"), new HashMap(), new String[0],
                window, new NoIssues(), "0");
        for (ITradeOperation op : answer) {
            if (op.getType() == ITradeOperation.TYPE_SET_TRADE_ID) {
                answer = service().onMessage(op.getValue(), (String) data.get("app"), (String) data.get("content"),
                        new String[0]);
                service().closeTrade(op.getValue());
                break;
            }
        }
        System.out.println("domainDelegator: " + props.get("tradeCode") + " answers " + Arrays.asList(answer));
        Map result = new HashMap();
        result.put("oA", TradeServiceMarshaller.getInstance().operationArrayToZippedCsv(answer));
        return result;
    }

    /** The client end of a trade here: it takes no issues. */
    private static class NoIssues implements ITradeIssueListener {

        private static IOException refused(String issue) {
            return new IOException("the AB server stand-in carries no issue to the client: " + issue);
        }

        public Map openTrade(String tradeId, String componentId, Map param, String[] inputDeltas, String issueTimeout)
                throws IOException {
            throw refused("openTrade");
        }

        public String call(String componentId, String method) throws IOException {
            throw refused("call");
        }

        public String callDevice(String deviceName, String[] args) throws IOException {
            throw refused("callDevice");
        }

        public void closeInfo(String closeKey) throws IOException {
            throw refused("closeInfo");
        }

        public void flushOperation(ITradeOperation[] operation) {
        }

        public void flushDelta(String[] delta) throws IOException {
            throw refused("flushDelta");
        }

        public String getTellerInfo() throws IOException {
            throw refused("getTellerInfo");
        }

        public void setTellerInfo(String tellerInfo) throws IOException {
            throw refused("setTellerInfo");
        }

        public String pushInputDialog(String title, String prompt, String value) throws IOException {
            throw refused("pushInputDialog");
        }

        public String pushToolTip(String issueType, Map param) throws IOException {
            throw refused("pushToolTip");
        }

        public void clear() {
        }
    }
}
