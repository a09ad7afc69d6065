/*
 * Holds two parallel groups of string keys for trade, request and trace identifiers. The first
 * group uses plain names such as TradeId and TraceId. The second prefixes related names with
 * ab_log_ and adds entries for service name, api, path and business data. All fields are public
 * static final strings, so their values are inlined into callers at compile time.
 */
package cn.com.drabevia.ab.a5.runtime.constants;

/**
 * A constant's value does not always follow its name. For example, AB_LOG_USERNUM_NO is
 * ab_log_userNumNo and AB_LOG_BRANCHNUM_NO is ab_log_BranchNum, so read the value itself instead
 * of deriving it from the constant name.
 */
public class LogTracingConstants {
	/**
	 * TradeId<br/>
	 */
	public static final String  TRADEID = "TradeId";

	/**
	 * ServiceStep<br/>
	 */
	public static final String SERVICESTEPID = "ServiceStepId";

	/**
	 *请求流水<br/>
	 */
	public static final String  REQUESTID = "RequestId";

	/**
	 * 用户柜员号
	 */
	public static final String BRANCHNUM_NO = "BranchNum";
	/**
	 * 用户编号
	 */
	public static final String USERNUM_NO = "UserNum";

	/**
	 * 日志链路追踪TraceId
	 */
	public static final String TRACE_ID = "TraceId";

	/**
	 * 日志链路追踪SpanId
	 */
	public static final String SPAN_ID = "SpanId";

	/**
	 * 日志链路追踪ParentSpanId
	 */
	public static final String PARENT_SPAN_ID = "ParentSpanId";




	/**
	 * 日志链路追踪TraceId
	 */
	public static final String AB_LOG_TRACE_ID = "ab_log_traceId";

	/**
	 * 日志链路追踪SpanId
	 */
	public static final String AB_LOG_SPAN_ID = "ab_log_spanId";

	/**
	 * 日志链路追踪ParentSpanId
	 */
	public static final String AB_LOG_PARENT_SPAN_ID = "ab_log_parentSpanId";

	/**
	 * 流水记录BranchNum
	 */
	public static final String AB_LOG_BRANCHNUM_NO = "ab_log_BranchNum";

	/**
	 * 流水记录UserNum
	 */
	public static final String AB_LOG_USERNUM_NO = "ab_log_userNumNo";

	/**
	 * 是否存在用户编号，用户柜员号
	 */
	public static final String AB_LOG_NO_BRANCHNUM_OR_USERNUM = "ab_log_no_userNum_or_branchNum";


	//流水跟踪数据key
	/**
	 * AB_LOG_TRADEID节点<br/>
	 */
	public static final String  AB_LOG_TRADEID = "ab_log_tradeId";

	/**
	 * AB_LOG_SERVICESTEPID节点<br/>
	 */
	public static final String AB_LOG_SERVICESTEPID = "ab_log_serviceStepId";

	/**
	 *AB_LOG_REQUESTID节点<br/>
	 */
	public static final String  AB_LOG_REQUESTID = "ab_log_requestId";

	/**
	 * AB_LOG_SERVICE_NAME节点<br/>
	 */
	public static final String  AB_LOG_SERVICE_NAME = "ab_log_serviceName";

	/**
	 * AB_LOG_API节点<br/>
	 */
	public static final String  AB_LOG_API = "ab_log_api";

	/**
	 * AB_LOG_PATH节点<br/>
	 */
	public static final String  AB_LOG_PATH = "ab_log_path";

	/**
	 * AB_LOG_BUSINESSMSG节点<br/>
	 */
	public static final String  AB_LOG_BUSINESSMSG = "ab_log_businessMsg";

	/**
	 * AB_LOG_BUSINESSNUM节点<br/>
	 */
	public static final String  AB_LOG_BUSINESSNUM = "ab_log_businessNum";

	/**
	 * 当前步骤父节点的日志标记
	 */
	public static final String CURRRNT_STEP_PARENT_FLAG = "CurrentStepParent";
}
