/*
 * Shared key and header names; the X-B3 names match the B3 propagation headers for trace, span,
 * parent span and sampling.
 */
package cn.com.drabevia.ab.a5.runtime.trace;

public interface ITraceConstants {

	String B3 = "b3";

	/**
	 * agree5 默认的current trace context 名字
	 */
	String CURRENT_TRACE_CONTEXT = "current_Trace_Context";

	String X_B3_TRACE_ID = "X-B3-TraceId";

	String X_B3_SpanID = "X-B3-SpanId";

	String CUSTOM_TRACE_ID_NAME = "TraceId";
	
	String PARENT_SPAN_ID = "X-B3-ParentSpanId";
	
	String SAMPLED = "X-B3-Sampled";
}
