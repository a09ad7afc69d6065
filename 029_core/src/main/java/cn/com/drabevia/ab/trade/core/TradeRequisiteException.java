/*
 * Unchecked exception carrying the failing component's id; it sets no message, so callers read
 * getComponentId for the detail.
 */
package cn.com.drabevia.ab.trade.core;

/**
 * 交易某个必经组件失败的异常。
 */
public class TradeRequisiteException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private String componentId;

    public TradeRequisiteException(String componentId) {
        this.componentId = componentId;
    }

    public String getComponentId() {
        return componentId;
    }
}
