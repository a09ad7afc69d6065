/*
 * Catalog of error codes for process invocation; each constant pairs a reason text with a
 * ready-made RuntimeException carrying the same text, and getReason and getException hand these
 * out.
 */
package cn.com.drabevia.ab.a5.runtime.runtask;

/**
 * 异常定义
 * <p>业务异常:BIZ开头
 * <p>session异常:SESSION开头
 * <p>例行步骤异常:STEP开头
 * <p>数据操作异常:TSK开头
 * <p>两层解析异常:TWOPARSE开头
 * <p>配置异常:CFG开头
 * <p>getVariables异常:GETVARIABLES开头
 */
public enum AbpmInvokeException
{
	/*业务异常*/
	BIZ001("入参taskId为空!",new IllegalArgumentException("入参taskId为空!")),
	/**
	 * BIZ001, BIZ002, BIZ005 and both STEP codes wrap IllegalArgumentException; every other code
	 * wraps IllegalStateException.
	 */
	BIZ002("入参businessKey为空!",new IllegalArgumentException("入参businessKey为空!")),
	BIZ005("入参businessKey与实际businessKey不相符!",new IllegalArgumentException("入参businessKey与实际businessKey不相符!")),
	BIZ006("流程定义processDefintionKey不存在!",new IllegalStateException("流程定义processDefintionKey不存在!")),
	BIZ007("流程运转所需流程变量不存在!",new IllegalStateException("流程运转所需流程变量不存在!")),

	/*配置异常*/
	CFG004("调用映射配置缺失,数据库没有该流程定义processDefintionKey和子流程模块对应的index.process.json配置!",new IllegalStateException("调用映射配置缺失,数据库没有该流程定义processDefintionKey和子流程模块对应的index.process.json配置!")),
	CFG007("调用映射配置表达式运算错误，即子流程映射表达式keyExpressiony与流程变量进行匹配运算出错!",new IllegalStateException("调用映射配置表达式运算错误，即子流程映射表达式keyExpressiony与流程变量进行匹配运算出错!")),
	CFG008("调用映射配置映射项未找到,如匹配得到C001-0,但index.process,json没有对应的映射项!",new IllegalStateException("调用映射配置映射项未找到,如匹配得到C001-0,但index.process,json没有对应的映射项!")),

	/*getVariables异常*/
	GETVARIABLES001("getVaribales请求发送失败，可能resourceAddress地址配错!",new IllegalStateException("getVaribales请求发送失败，可能resourceAddress地址配错!")),

	/*session异常*/
	SESSION001("无sessionId无法发起getVariables请求!",new IllegalStateException("无sessionId无法发起getVariables请求!")),

	/*例行步骤异常*/
	STEP001("入参stepKey错误!",new IllegalArgumentException("入参stepKey错误!")),
	STEP002("无匹配网关条件无法收集未来步骤!",new IllegalArgumentException("无匹配网关条件无法收集未来步骤!")),

	/*数据库操作异常*/
	TSK001("入参taskId在数据库无对应记录!",new IllegalStateException("入参taskId在数据库无对应记录!")),

	/*两层解析异常*/
	TWOPARSE001("两层解析在数据库中找不到task.bpmn流程定义!",new IllegalStateException("两层解析在数据库中找不到task.bpmn流程定义!")),
	TWOPARSE002("两层解析找不到子流程flow.bpmn流程定义!",new IllegalStateException("两层解析找不到子流程flow.bpmn流程定义!")),
	/**
	 * The lone semicolon ends the constant list so that the fields and constructor can follow.
	 */
	;

	private String reason;

	/**
	 * Each exception is built once, when the enum initialises. Every throw of it reuses that one
	 * object, whose stack trace points at the initialisation rather than at the throwing site.
	 */
	private RuntimeException exception;


	private AbpmInvokeException(String reason, RuntimeException exception) {
		this.reason = reason;
		this.exception = exception;
	}

	public String getReason() {
		return reason;
	}

	/**
	 * Enum constants are single shared instances, so a set here changes the reason or exception
	 * for every user of that constant in the JVM.
	 */
	public void setReason(String reason) {
		this.reason = reason;
	}

	public RuntimeException getException() {
		return exception;
	}

	public void setException(RuntimeException exception) {
		this.exception = exception;
	}

}
