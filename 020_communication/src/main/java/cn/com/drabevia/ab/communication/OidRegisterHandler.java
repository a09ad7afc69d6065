package cn.com.drabevia.ab.communication;

/**
 * 子节点OID注册事件的分发者：通知扩展点oidRegisterHandler上的每个{@link IOidRegisterHandler}。
 */
public class OidRegisterHandler {

    private static final HandlerExtensions<IOidRegisterHandler> handlers = new HandlerExtensions<IOidRegisterHandler>(
            "cn.com.drabevia.ab.communication.oidRegisterHandler", IOidRegisterHandler.class);

    public static void handleRegisterOid(String oid) {
        for (IOidRegisterHandler handler : handlers.get()) {
            handler.handleRegisterOid(oid);
        }
    }
}
