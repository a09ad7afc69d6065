/*
 * Fetches a scanned image: it issues an empty command, sends a getImage message to a scan service
 * named for this trade, and returns the reply's "content" string.
 */
package cn.com.drabevia.ab.trade.core.component;

import cn.com.drabevia.ab.trade.core.Trade;
import cn.com.drabevia.ab.trade.core.component.common.Component;

import java.io.IOException;
import java.util.Map;

/** 扫描功能 */
public class SingleScanComponent extends Component {

    public SingleScanComponent(Trade trade, String name) {
        super(trade, name);
    }

    /** 获取扫描图像 */
    public String getImage() throws IOException {
        command("");
        // If no "G_ABC_OID" value is stored, String.valueOf puts the text "null" at the start of
        // the name.
        String serviceName = String.valueOf(trade.getStoreData("G_ABC_OID")) + "/SingleScan" + trade.getTradeId();
        Map reply = trade.getTradeMessageSender().send(serviceName, null, "getImage", "");
        return (String) reply.get("content");
    }

}
