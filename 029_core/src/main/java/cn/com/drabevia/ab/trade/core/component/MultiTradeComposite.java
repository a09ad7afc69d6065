/*
 * Drives a composite that hosts sub-trades. startTrade, addPlaceHolder and the tab-folder and
 * switch calls go out as commands, while data, singleton type and sub-trade messages are written
 * as string deltas. Maps and name lists are flattened to CSV strings with CsvUtil before sending.
 * The values read back (data, exportVars, trade_code, trade_data) come from trade properties.
 */
package cn.com.drabevia.ab.trade.core.component;

import cn.com.drabevia.ab.delta.StringDelta;
import cn.com.drabevia.ab.trade.core.Trade;
import cn.com.drabevia.ab.trade.core.component.common.Component;
import cn.com.drabevia.commons.csv.CsvUtil;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

/**
 * 嵌套窗体服务类
 */
public class MultiTradeComposite extends Component {

    /**
     * These are plain string values; no method here checks a position or singleton type against
     * them.
     */
    public static final String POSITION_BOTTOM = "bottom";
    public static final String POSITION_LEFT = "left";
    public static final String POSITION_RIGHT = "right";
    public static final String POSITION_STICK = "stick";
    public static final String POSITION_TOP = "top";
    public static final String SINGLETON_TYPE_META = "meta";
    public static final String SINGLETON_TYPE_NONE = "none";
    public static final String SINGLETON_TYPE_TRADECODE = "tradeCode";

    public MultiTradeComposite(Trade trade, String name) {
        super(trade, name);
    }

    public void addPlaceHolder(String placeHolderId, String position, String refPartId, String ratio) {
        command("addPlaceHolder", new String[]{placeHolderId, position, refPartId, ratio});
    }

    public String getData() {
        return (String) trade.getProperty(name, "data");
    }

    public Map getExportVars() {
        // An unset exportVars reads as the shared Collections.EMPTY_MAP, which rejects puts, so
        // callers must not modify the result.
        Map exportVars = (Map) trade.getProperty(name, "exportVars");
        return exportVars == null ? Collections.EMPTY_MAP : exportVars;
    }

    public String getTradeCode() {
        return (String) trade.getProperty(name, "trade_code");
    }

    public Map getTradeData() throws IOException {
        // trade_data is held as one CSV string and is parsed into a new Map on each call.
        return CsvUtil.csvToMap((String) trade.getProperty(name, "trade_data"));
    }
    
    public void sendSubTradeMessage(String tradeCodeFilter, String app, String message) {
        // The filter, app and message are packed into one CSV string, in that order, under
        // subtrade_message.
        trade.delta(new StringDelta(name, "subtrade_message", CsvUtil.stringArrayToCsv(new String[] { tradeCodeFilter, app, message })));
    }

    public void setData(String data) {
        trade.delta(new StringDelta(name, "data", data));
    }

    public void setSingletonType(String singletonType) {
        trade.delta(new StringDelta(name, "singletonType", singletonType));
    }

    public void setTabFolderWithTrim(boolean trim) {
        command("setTabFolderWithTrim", Boolean.toString(trim));
    }

    public void startTrade(String tradeCode, String title, Map importVars, String[] exportVarNames) {
        // The three startTrade overloads send the same leading arguments, with import vars and
        // export names as CSV. The longer ones append partId, then position, refPartId and ratio,
        // giving 4, 5 or 8 arguments.
        command("startTrade", new String[] { tradeCode, title, CsvUtil.mapToCsv(importVars),
                CsvUtil.stringArrayToCsv(exportVarNames) });
    }

    public void startTrade(String tradeCode, String title, Map importVars, String[] exportVarNames, String partId) {
        command("startTrade", new String[] { tradeCode, title, CsvUtil.mapToCsv(importVars),
                CsvUtil.stringArrayToCsv(exportVarNames), partId });
    }

    public void startTrade(String tradeCode, String title, Map importVars, String[] exportVarNames, String partId,
            String position, String refPartId, String ratio) {
        command("startTrade", new String[] { tradeCode, title, CsvUtil.mapToCsv(importVars),
                CsvUtil.stringArrayToCsv(exportVarNames), partId, position, refPartId, ratio });
    }

    public void switchTabFolderWithTrim() {
        command("switchTabFolderWithTrim");
    }

    public void switchTrade(boolean turn) throws IOException {
        command("switchTrade", Boolean.toString(turn));
    }
}
