package cn.com.drabevia.ab.communication;

/**
 * 同名节点冲突事件的分发者：通知扩展点collisionHandler上的每个{@link ICollosionHandler}。
 */
public class OidCollisionHandler {

    private static final HandlerExtensions<ICollosionHandler> handlers = new HandlerExtensions<ICollosionHandler>(
            "cn.com.drabevia.ab.communication.collisionHandler", ICollosionHandler.class);

    public static void handleCollison() {
        for (ICollosionHandler handler : handlers.get()) {
            handler.handle();
        }
    }
}
