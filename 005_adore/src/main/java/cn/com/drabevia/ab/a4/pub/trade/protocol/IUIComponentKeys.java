package cn.com.drabevia.ab.a4.pub.trade.protocol;

/**
 * Attribute keys of UI components shared by the client's features, views and policies.
 */
public interface IUIComponentKeys {
}
