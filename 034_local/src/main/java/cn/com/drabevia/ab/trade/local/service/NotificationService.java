package cn.com.drabevia.ab.trade.local.service;

import cn.com.drabevia.ab.communication.CellUnit;
import cn.com.drabevia.ab.communication.CommunicationPlugin;
import cn.com.drabevia.ab.trade.ITradeService;
import cn.com.drabevia.ab.trade.TradePlugin;
import cn.com.drabevia.ab.trade.core.Trade;
import cn.com.drabevia.ab.trade.core.service.IInvokeService;
import cn.com.drabevia.ab.trade.core.service.INotificationService;
import cn.com.drabevia.ab.trade.core.service.Notification;
import cn.com.drabevia.ab.trade.core.service.NotificationScope;
import cn.com.drabevia.ab.trade.core.service.ServiceUtil;
import cn.com.drabevia.ab.trade.local.BranchInfoBox;
import cn.com.drabevia.ab.trade.local.TradeLifeCycleEventSupport;
import cn.com.drabevia.ab.trade.local.TradeServiceProvider;
import cn.com.drabevia.commons.csv.CsvUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 通知服务默认实现类
 */
public class NotificationService implements INotificationService {

    /**
     * 日志对象
     */
    private static final Log logger = LogFactory.getLog(NotificationService.class);

    /**
     * 通知服务单例
     */
    private static NotificationService instance = new NotificationService();

    /**
     * 消息参数多值映射键名
     */
    private static final String MAPKEY_PROPS = "props";

    /**
     * 消息类型多值映射键名
     */
    private static final String MAPKEY_TYPE = "type";

    /**
     * 消息范围多值映射键名
     */
    private static final String MAPKEY_SCOPE = "scope";

    /**
     * 消息机构号多值映射键名
     */
    private static final String MAPKEY_BRANCH = "branch";

    /**
     * 正在分发的收到的机构通知的机构号
     */
    private final ThreadLocal<String> receivedBranch = new ThreadLocal<String>();

    /**
     * 通信单元对象
     */
    private CellUnit cellUnit;

    /**
     * 注册表
     * 
     */
    private ConcurrentHashMap<String, Collection<RegistryEntry>> registry = new ConcurrentHashMap<String, Collection<RegistryEntry>>();

    /**
     * 获得单例
     */
    public static INotificationService getInstance() {
        return instance;
    }

    /**
     * 创建一个通知服务对象
     */
    private NotificationService() {
        // A failed register() is only logged. The listener below is still installed on the cell
        // unit.
        cellUnit = CommunicationPlugin.getDefault().getCellUnit("notificationService");
        try {
            cellUnit.register();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        cellUnit.setListener(new CellUnit.Listener() {

            public void handleMap(String sourceOid, Map map) {
                NotificationService.this.handleMapMessage(map);
            }
        });
        TradeLifeCycleEventSupport.getInstance().addListener(TradeLifeCycleEventSupport.EventType.PRE_CLOSE,
                new TradeLifeCycleEventSupport.Listener() {

            public void notify(TradeLifeCycleEventSupport.EventType type, String tradeId) {
                // Runs before a trade closes, so a closed trade's methods are not targeted by
                // later notifications.
                NotificationService.this.unregister(tradeId);
            }
        });
    }

    /**
     * 收集本服务器所有交易
     * 
     * @param result
     *            存储收集数据的列表
     */
    private void collectServerTrade(List<String> result) {
        result.addAll(getTradeServiceProvider().getAllTradeIdList());
    }

    /**
     * 收集所有子交易
     * 
     * @param refId
     *            参照标识
     * @param result
     *            存储收集数据的列表
     */
    private void collectSubTrade(String refId, List<String> result) {
        List<String> childrenTradeIdList = getTradeServiceProvider().getChildrenTradeIdList(refId);
        for (String tradeId : childrenTradeIdList) {
            result.add(tradeId);
            // Depth-first and recursive, and the reference trade itself is not included. If A has
            // children B and C and B has child D, the result is [B, D, C].
            collectSubTrade(tradeId, result);
        }
    }

    /**
     * 收集同号交易
     * 
     * @param refId
     *            参照标识
     * @param result
     *            存储收集数据的列表
     */
    private void collectTellerTrade(String refId, List<String> result) {
        result.addAll(getTradeServiceProvider().getTellerTradeIdList(refId));
    }

    /**
     * 收集同机构交易
     * 
     * @param trade
     *            事务
     * @param result
     *            存储收集数据的列表
     */
    private void collectBranchTrade(Trade trade, List<String> result) {
        // A branch notification received through handleMapMessage has no trade; its branch came
        // with the message. With no branch for the trade's G_ABC_OID, nothing is collected.
        String branch = trade == null ? receivedBranch.get() : BranchInfoBox.getBranch(trade.getStoreData("G_ABC_OID"));
        if (branch == null || branch.length() <= 0)
            return;
        // Gathers the trade ids of every oid in the branch unit.
        Set oidList = BranchInfoBox.getBranchUnit(branch);
        for (Iterator iterator = oidList.iterator(); iterator.hasNext();) {
            String oid = (String) iterator.next();
            result.addAll(getTradeServiceProvider().getTradeIdListByOid(oid));
        }
    }

    /**
     * 取得交易标识列表
     * 
     * @param scope
     *            通知范围
     * @param trade
     *            事务
     * @return 交易标识列表
     */
    private List<String> getTradeIdList(NotificationScope scope, Trade trade) {
        List<String> result = new ArrayList<String>();
        switch (scope) {
        case SUBTRADE:
            // SUBTRADE and TELLER need a non-null trade; a null trade is accepted only by the
            // BRANCH_SERVER and SERVER paths.
            collectSubTrade(trade.getTradeId(), result);
            break;
        case TELLER:
            collectTellerTrade(trade.getTradeId(), result);
            break;
        case BRANCH_SERVER:
            collectBranchTrade(trade, result);
            break;
        case SERVER:
            collectServerTrade(result);
            break;
        case CLUSTER:
            // CLUSTER, and any scope not listed, gives an empty list. notify returns before
            // reaching this method for CLUSTER and BRANCH.
            break;
        }
        return result;
    }

    /**
     * 取得事务服务提供者
     * 
     * @return 事务服务提供者
     */
    private TradeServiceProvider getTradeServiceProvider() {
        ITradeService tradeService = TradePlugin.getDefault().getTradeService("local");
        return (TradeServiceProvider) tradeService;
    }

    /**
     * 处理实体消息
     * 
     * @param map
     *            多值映射
     */
    protected void handleMapMessage(Map map) {
        // An incoming cluster message is redelivered as SERVER scope on this server, and a branch
        // message as BRANCH_SERVER, in the sender's branch that the message carries. Unknown scopes
        // are ignored.
        String scope = (String) map.get(MAPKEY_SCOPE);
        String type = (String) map.get(MAPKEY_TYPE);
        String props = (String) map.get(MAPKEY_PROPS);
        if (scope != null && scope.equalsIgnoreCase("cluster")) {
            Notification n = new Notification(type, CsvUtil.csvToMap(props));
            notify(null, n, NotificationScope.SERVER);
        } else if (scope != null && scope.equalsIgnoreCase("branch")) {
            Notification n = new Notification(type, CsvUtil.csvToMap(props));
            // If the message carries no branch, collectBranchTrade gets null and collects nothing.
            receivedBranch.set((String) map.get(MAPKEY_BRANCH));
            try {
                notify(null, n, NotificationScope.BRANCH_SERVER);
            } finally {
                // Cleared in finally so the branch can't leak into later messages handled on the
                // same thread.
                receivedBranch.remove();
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see cn.com.drabevia.ab.trade.core.service.INotificationService#hasRegistry(java.lang.String)
     */
    public boolean hasRegistry(String notificationType) {
        Collection<RegistryEntry> col = registry.get(notificationType);
        // A type whose entries were all unregistered keeps an empty list in the map and reports
        // false.
        if (col != null && !col.isEmpty()) {
            return true;
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see cn.com.drabevia.ab.trade.core.service.INotificationService#notify(cn.com.drabevia.ab.trade.core.Trade,
     * cn.com.drabevia.ab.trade.core.service.Notification, cn.com.drabevia.ab.trade.core.service.NotificationScope)
     */
    public void notify(Trade currentTradeContext, Notification notification, NotificationScope scope) {
        if (scope == NotificationScope.CLUSTER) {
            Map map = new HashMap();
            map.put(MAPKEY_SCOPE, "cluster");
            map.put(MAPKEY_TYPE, notification.getType());
            map.put(MAPKEY_PROPS, CsvUtil.mapToCsv(notification.getProperties()));
            try {
                cellUnit.sendMap("*/notificationService", map);
            } catch (IOException e) {
                logger.error(e.getMessage(), e);
            }
            return;
        }
        if (scope == NotificationScope.BRANCH) {
            Map map = new HashMap();
            map.put(MAPKEY_SCOPE, "branch");
            // BRANCH scope needs a non-null current trade to find the sender's branch.
            map.put(MAPKEY_BRANCH, BranchInfoBox.getBranch(currentTradeContext.getStoreData("G_ABC_OID")));
            map.put(MAPKEY_TYPE, notification.getType());
            map.put(MAPKEY_PROPS, CsvUtil.mapToCsv(notification.getProperties()));
            try {
                cellUnit.sendMap("*/notificationService", map);
            } catch (IOException e) {
                logger.error(e.getMessage(), e);
            }
            return;
        }
        List<String> tradeIdScope = getTradeIdList(scope, currentTradeContext);
        Collection<RegistryEntry> col = registry.get(notification.getType());
        if (col == null)
            return;
        List<RegistryEntry> targets = new ArrayList<RegistryEntry>();
        for (RegistryEntry entry : col) {
            // Only subscribers whose trade is in scope are kept; a subscriber outside the scope is
            // skipped even if its type matches.
            if (tradeIdScope.contains(entry.tradeId)) {
                targets.add(entry);
            }
        }
        IInvokeService invokeService = ServiceUtil.getService(IInvokeService.class);
        // Without an invoke service, the notification is dropped silently.
        if (invokeService == null)
            return;
        for (RegistryEntry target : targets) {
            // One call per target. When the invoke service is InvokeService, each call returns
            // before the target method runs.
            invokeService.invoke(target.tradeId, target.method, new Object[] { notification });
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see cn.com.drabevia.ab.trade.core.service.INotificationService#register(java.lang.String,
     * cn.com.drabevia.ab.trade.core.Trade, java.lang.String)
     */
    public void register(String notificationType, Trade trade, String method) {
        String tradeId = trade.getTradeId();
        RegistryEntry entry = new RegistryEntry(notificationType, tradeId, method);
        Collection<RegistryEntry> col = registry.get(notificationType);
        if (col == null) {
            // putIfAbsent plus a second get makes racing registrations share whichever list was
            // stored first.
            registry.putIfAbsent(notificationType, new CopyOnWriteArrayList<RegistryEntry>());
            col = registry.get(notificationType);
        }
        // No duplicate check. Registering the same type and trade twice stores two entries, and
        // both receive the notification.
        col.add(entry);
    }

    /**
     * 将交易所有的通知订阅记录注销
     * 
     * @param tradeId
     *            交易标识
     */
    private void unregister(String tradeId) {
        // Matches are collected first and removed in a second pass. Entries are compared by type
        // and trade id only.
        Collection<RegistryEntry> toRemove = new ArrayList<RegistryEntry>();
        for (Collection<RegistryEntry> collection : registry.values()) {
            Iterator<RegistryEntry> it = collection.iterator();
            while (it.hasNext()) {
                RegistryEntry entry = it.next();
                if (entry.tradeId.equals(tradeId)) {
                    toRemove.add(entry);
                }
            }
        }
        for (RegistryEntry entry : toRemove) {
            Collection<RegistryEntry> col = registry.get(entry.type);
            // Never null, because each entry came from its type's list and lists are never taken
            // out of the map.
            col.remove(entry);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see cn.com.drabevia.ab.trade.core.service.INotificationService#unregister(java.lang.String,
     * cn.com.drabevia.ab.trade.core.Trade)
     */
    public void unregister(String notificationType, Trade trade) {
        String tradeId = trade.getTradeId();
        Collection<RegistryEntry> set = registry.get(notificationType);
        if (set == null)
            return;
        // The CopyOnWriteArrayList iterator works on a snapshot, so entries are removed from the list itself.
        for (Iterator<RegistryEntry> it = set.iterator(); it.hasNext();) {
            RegistryEntry entry = it.next();
            if (entry.tradeId.equals(tradeId)) {
                // Removes every entry for this trade under the type, whatever method it named.
                set.remove(entry);
            }
        }
    }

    /**
     * 注册记录
     * 
     */
    private static class RegistryEntry {

        /**
         * 订阅类型
         */
        private String type;

        /**
         * 标识
         */
        private String tradeId;

        /**
         * 方法名称
         */
        private String method;

        /**
         * 构造订阅记录
         * 
         * @param type
         *            订阅类型
         * 
         * @param tradeId
         *            标识
         * 
         * @param method
         *            方法名称
         */
        public RegistryEntry(String type, String tradeId, String method) {
            this.type = type;
            this.tradeId = tradeId;
            this.method = method;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof RegistryEntry) {
                RegistryEntry other = (RegistryEntry) obj;
                // The method name is ignored, so entries for the same type and trade are equal
                // even when they name different methods.
                if (type.equals(other.type) && tradeId.equals(other.tradeId)) {
                    return true;
                }
                return false;
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Uses the same two fields as equals, so equal entries always get equal hash codes.
            return type.hashCode() ^ tradeId.hashCode();
        }

    }

}
