/*
 * Starts a child trade inside this composite by sending its code, imported variables and export
 * names as CSV command arguments. The exported values and the trade code are read back from the
 * trade's properties.
 */
package cn.com.drabevia.ab.trade.core.component;

import cn.com.drabevia.ab.trade.core.Trade;
import cn.com.drabevia.ab.trade.core.component.common.Component;
import cn.com.drabevia.commons.csv.CsvUtil;

import java.util.Collections;
import java.util.Map;

/**
 * 承载一个子交易的复合组件。
 */
public class SingleTradeComposite extends Component {

    public SingleTradeComposite(Trade trade, String name) {
        super(trade, name);
    }

    /** 激活一个子交易。 */
    public void startTrade(String tradeCode, Map importVars, String[] exportVarNames) {
        command("startTrade", tradeCode, CsvUtil.mapToCsv(importVars), CsvUtil.stringArrayToCsv(exportVarNames));
    }

    /** 得到输出变量 */
    public Map getExportVars() {
        Map outParams = (Map) trade.getProperty(this.name, "exportVars");
        // When no exports are recorded, the shared immutable empty map is returned, so callers
        // avoid a null check but cannot add to the result.
        return outParams == null ? Collections.EMPTY_MAP : outParams;
    }

    public String getTradeCode() {
        return (String) trade.getProperty(this.name, "trade_code");
    }
}
