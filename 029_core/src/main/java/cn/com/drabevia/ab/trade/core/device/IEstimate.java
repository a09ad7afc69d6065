/*
 * Declares only a TYPE constant and no methods.
 */
package cn.com.drabevia.ab.trade.core.device;

/**
 * 客户评价设备
 */
public interface IEstimate {
    /**
     * Interface fields are implicitly public static final, so this value is a compile-time
     * constant.
     */
    String TYPE = "est";
}
