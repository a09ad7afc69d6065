package cn.com.drabevia.ab.trade.core.component;

import cn.com.drabevia.ab.delta.StringArrayDelta;
import cn.com.drabevia.ab.trade.core.Trade;
import cn.com.drabevia.ab.trade.core.component.common.Component;
import cn.com.drabevia.commons.csv.CsvUtil;

import java.util.Map;

/**
 * 查询排队器组件封装
 */
public class QueueView extends Component {

    public QueueView(Trade trade, String name) {
        super(trade, name);
    }

    /**
     * 取得最近的事件，并将其从事件列表中移除。
     * @return 取得的事件，用Map表示；没有事件时返回null。
     */
    public Map getRecentEvent() {
        String[] old_events = (String[]) trade.getProperty(name, "data");
        if(old_events == null || old_events.length < 1) {
            return null;
        }
        // Rebuilds the array one shorter, leaving out index 0. For example, a list of events [a,
        // b, c] becomes [b, c].
        String[] new_et = new String[old_events.length - 1];
        for (int i = 0; i < new_et.length; i++) {
            new_et[i] = old_events[i + 1];
        }
        // 移除第一个事件
        trade.delta(new StringArrayDelta(name, "data", new_et));

        // The first event was read before the delta was sent, so old_events still holds it. It is
        // parsed from CSV into a Map.
        return CsvUtil.csvToMap(old_events[0]);
    }

    /** 添加队列。 */
    public void addQueue(String queueName, String description) {
        command("addQueue", queueName, description);
    }

    /** 删除队列。 */
    public void removeQueue(String queueName) {
        command("removeQueue", queueName);
    }

    /** 在一个队列中添加一个柜员。 */
    public void addTeller(String queueName, String tellerName, String tellerImage) {
        command("addTeller", queueName, tellerName, tellerImage);
    }

    /** 在一个队列中删除一个柜员。 */
    public void removeTeller(String queueName, String tellerName) {
        command("removeTeller", queueName, tellerName);
    }

    /** 将一个柜员从一个队列移动到另一个队列。 */
    public void moveTeller(String fromQueue, String toQueue, String tellerName) {
        command("moveTeller", fromQueue, toQueue, tellerName);
    }

    /**
     * 在一个队列中添加一个客户。
     * 
     * @param queueName
     *            队列名
     * @param customerName
     *            要添加的客户名
     * @param customerImage
     *            客户的图像
     * @param index
     *            客户的序号
     * @param queueNum
     *            排队号
     * @param status
     *            客户状态
     * @param time
     *            排队时间
     */
    public void addCustomer(String queueName, String customerName, String customerImage, String index, String queueNum, String status,
            String time) {
        command("addCustomer", queueName, customerName, customerImage, index, queueNum, status, time);
    }

    /**
     * 在一个队列中删除一个客户。
     * 
     * @param queueName
     *            队列名
     * @param customerName
     *            客户名
     */
    public void removeCustomer(String queueName, String customerName) {
        command("removeCustomer", queueName, customerName);
    }

    /**
     * 将某队列中的一个客户移动到新的位置。
     * 
     * @param customerName
     *            队列中的客户
     * @param newIndex
     *            新的位置
     */
    public void moveCustomer(String queueName, String customerName, int newIndex) {
        command("moveCustomer", queueName, customerName, newIndex + "");
    }

    /**
     * 为一个队列的柜员添加一个专属客户。
     * 
     * @param queueName
     *            队列名
     * @param tellerName
     *            该队列中的柜员名
     * @param customerName
     *            要添加的客户名
     * @param customerImage
     *            客户的图像
     * @param index
     *            客户的序号
     * @param queueNum
     *            排队号
     * @param status
     *            客户状态
     */
    public void addPrivateCustomer(String queueName, String tellerName, String customerName, String customerImage,
            String index, String queueNum, String status) {
        command("addPrivateCustomer", queueName, tellerName, customerName, customerImage, index, queueNum, status);
    }

    /**
     * 在一个队列中删除一个专属客户。
     * 
     * @param queueName
     *            队列名
     * @param tellerName
     *            该队列中的柜员
     * @param customerName
     *            客户名
     */
    public void removePrivateCustomer(String queueName, String tellerName, String customerName) {
        command("removePrivateCustomer", queueName, tellerName, customerName);
    }

    /**
     * 将某队列中的一个专属客户移动到新的位置
     * 
     * @param queueName
     *            队列名
     * @param tellerName
     *            该队列中的柜员
     * @param customerName
     *            队列中的客户
     * @param newIndex
     *            新的位置
     */
    public void movePrivateCustomer(String queueName, String tellerName, String customerName, int newIndex) {
        command("movePrivateCustomer", queueName, tellerName, customerName, newIndex + "");
    }

    /* 以下针对叫号器 */
    /**
     * 把叫号器中某一客户激活。
     * 
     * @param queueName
     *            客户所属的队列名
     * @param queueNum
     *            排队号
     * @param isPrivate
     *            是否是某一柜员的专属客户
     * @param tellerNum
     *            服务该专属客户的柜员
     */
    public void activeQueueNum(String queueName, String queueNum, String isPrivate, String tellerNum) {
        command("activeQueueNum", queueName, queueNum, isPrivate, tellerNum);
    }

    /**
     * 取消叫号器中某一客户的激活。
     * 
     * @param queueName
     *            客户所属的队列名
     * @param queueNum
     *            排队号
     * @param isPrivate
     *            是否是某一柜员的专属客户
     * @param tellerNum
     *            服务该专属客户的柜员
     */
    public void deactiveQueueNum(String queueName, String queueNum, String isPrivate, String tellerNum) {
        command("deactiveQueueNum", queueName, queueNum, isPrivate, tellerNum);
    }

    /** 叫号器中显示该客户的备注信息 */
    public void showCustStatusInfo(String queueName, String queueNum, String info) {
        command("showCustStatusInfo", queueName, queueNum, info);
    }

    /** 刷新排队器 */
    public void refreshQueue() {
        command("refreshQueue");
    }

    /** 关怀提醒 */
    public void customerCare(String queueName, String queueNum) {
        command("customerCare", queueName, queueNum);
    }
}
