package cn.com.drabevia.ab.communication;

/**
 * 子节点OID注销事件的分发者：通知扩展点oidUnregisterHandler上的每个{@link IOidUnregisterHandler}。
 */
public class OidUnregisterHandler {

    private static final HandlerExtensions<IOidUnregisterHandler> handlers = new HandlerExtensions<IOidUnregisterHandler>(
            "cn.com.drabevia.ab.communication.oidUnregisterHandler", IOidUnregisterHandler.class);

    public static void handleUnregisterOid(String oid) {
        for (IOidUnregisterHandler handler : handlers.get()) {
            handler.handleUnregisterOid(oid);
        }
    }
}
