/*
 * Static string keys for message routing; METHOD holds the fully qualified name of
 * java.lang.reflect.Method, and the finish-notification key is assigned in a static block.
 */
package cn.com.drabevia.ab.key;

import java.lang.reflect.Method;

/**
 * 消息路由相关的扩展点定义。
 *
 */
public class IMessageApps {
    public static String COMMIT = "commit";

    /**
     * 调用服务>方法
     *
     * <PRE>
     * value: java.lang.reflect.Method
     * </PRE>
     */
    public static String METHOD = Method.class.getName();

    /**
     * 交易节点通信完成回传消息
     */
    public static String TRADECOMPOSITE_ONFINISH;

    static {
        TRADECOMPOSITE_ONFINISH = "TradeComposite_onFinish";
    }
}
