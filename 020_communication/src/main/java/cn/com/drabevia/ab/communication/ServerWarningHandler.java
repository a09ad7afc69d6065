package cn.com.drabevia.ab.communication;

/**
 * 服务器告警的分发者：通知扩展点serverWarningHandler上的每个{@link IServerWarningHanlder}。
 */
public class ServerWarningHandler {

    private static final HandlerExtensions<IServerWarningHanlder> handlers = new HandlerExtensions<IServerWarningHanlder>(
            "cn.com.drabevia.ab.communication.serverWarningHandler", IServerWarningHanlder.class);

    /**
     * 连接数达到限制。
     */
    public static void handleLimit(String message) {
        for (IServerWarningHanlder handler : handlers.get()) {
            handler.handleChildLimit(message);
        }
    }

    /**
     * 服务器拒绝服务。
     */
    public static void handleOutOfService(String message) {
        for (IServerWarningHanlder handler : handlers.get()) {
            handler.handleOutOfService(message);
        }
    }
}
