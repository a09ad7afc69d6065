/*
 * Reads image values from the client side of a multi-image component. Each getter first sends an
 * empty command. It then sends a request ("getSelectedNode", "getSelectedNodes" or "getAllNodes")
 * through the trade's message sender and collects the values of the returned map.
 */
package cn.com.drabevia.ab.trade.core.component;

import cn.com.drabevia.ab.trade.core.Trade;
import cn.com.drabevia.ab.trade.core.component.common.Component;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 多图像拖动组件
 */
public class MultiScanComponent extends Component {

    /**
     * 构造多图像拖动组件服务类
     * @param trade 交易实例
     * @param name 组件名称
     */
    public MultiScanComponent(Trade trade, String name) {
        super(trade, name);
    }


    /**
     * 获取用户单击动作当前选择的图片地址
     *
     * @return
     * @throws IOException
     */
    public String getSelectedImage() throws IOException {
        this.command("");
        // The request address joins the "G_ABC_OID" store value, "/MultiScan" and the trade id,
        // with no separator before the id.
        Map map = trade.getTradeMessageSender().send(
                trade.getStoreData("G_ABC_OID")
                        + "/MultiScan"
                        + trade.getTradeId(), null, "getSelectedNode",
                "");
        Set set = map.entrySet();
        Iterator itr = set.iterator();
        String value = null;
        // Only the first entry in the map's iteration order is used; an empty map gives null.
        if (itr.hasNext()) {
            Map.Entry entry = (Map.Entry) itr.next();
            value = (String) entry.getValue();
        }
        return value;
    }

    /**
     * 获取用户多选状态下，当前选择的图像
     *
     * @return
     * @throws IOException
     */
    public String[] getSelectedImages() throws IOException {
        this.command("");
        Map map = trade.getTradeMessageSender().send(
                trade.getStoreData("G_ABC_OID")
                        + "/MultiScan"
                        + trade.getTradeId(), null, "getSelectedNodes",
                "");
        Set set = map.entrySet();
        Iterator itr = set.iterator();
        // The array is sized to the entry count and filled in the map's iteration order, so an
        // empty map gives an empty array.
        String[] values = new String[set.size()];
        int i = 0;
        while (itr.hasNext()) {
            Map.Entry entry = (Map.Entry) itr.next();
            values[i++] = (String) entry.getValue();
        }
        return values;
    }

    /**
     * 获取当前拖动组件的所有图象值
     *
     * @return
     * @throws IOException
     */
    public String[] getAllImages() throws IOException {
        // 通知客户端获取所有节点图片值
        this.command("");
        Map map = trade.getTradeMessageSender().send(
                trade.getStoreData("G_ABC_OID") + "/MultiScan"
                        + trade.getTradeId(), null, "getAllNodes",
                "");
        Set set = map.entrySet();
        Iterator itr = set.iterator();
        // As in getSelectedImages, values keep the map's iteration order, one per entry.
        String[] values = new String[set.size()];
        int i = 0;
        while (itr.hasNext()) {
            Map.Entry entry = (Map.Entry) itr.next();
            values[i++] = (String) entry.getValue();
        }
        return values;
    }

}
