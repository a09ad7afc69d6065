/*
 * Short keys and type values for trade communication messages; TYPE_ISSUE and ISSUE_IS_RUNNING
 * equal the "issue" type and "isir" key that TradeIssuer and TradeIssuerMonitor write into their
 * reply maps as literals.
 */
package cn.com.drabevia.ab.trade;

public interface ITradeCommunicationConstants {
    public static final String INVOKE_ID = "iId";
    public static final String INVOKE_TIMEOUT = "iT";
    public static final String COMPONENT_ID = "cId";
    public static final String METHOD = "m";
    public static final String EVENT_TYPE = "eT";
    public static final String DELTA_ARRAY = "dA";
    public static final String OPERATION_ARRAY = "oA";
    public static final String TYPE_INVOKE = "invoke";
    public static final String TYPE_ISSUE = "issue";
    public static final String INVOKE_IS_RUNNING = "inir";
    public static final String ISSUE_IS_RUNNING = "isir";
    public static final String QUERY_INVOKE_RESULT = "qinr";
    public static final String QUERY_ISSUE_RESULT = "qisr";
}
