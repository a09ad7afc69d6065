package cn.com.drabevia.ab.a4.pub.trade.protocol;

/**
 * Constants of the trade protocol.
 */
public interface ITradeConstants {
}
