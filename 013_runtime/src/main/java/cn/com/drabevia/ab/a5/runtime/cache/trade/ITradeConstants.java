/*
 * Holds a single string constant used as the session id key.
 */
package cn.com.drabevia.ab.a5.runtime.cache.trade;

public interface ITradeConstants {
    String SESSION_ID = "X-ABS-SessionId";
}
