/*
 * Enum of runtime error subjects, each holding a code, an English text and a Chinese text, grouped
 * by the code ranges above. Static lookups scan all constants in declaration order to map a code
 * to its text or a text to its code. The toString form is what PlatformException uses as its base
 * message when built from one of these constants.
 */
package cn.com.drabevia.ab.a5.runtime.realm.process;

/**
 * abs 报错信息描述类
 * 
 * 系统异常：1000-1999 
 * platform 引擎异常：2000-2999 
 * 流程 引擎异常：3000-3999
 * 技术组件 引擎异常：4000-4999 
 * 应用全局性异常（错误信息可读性更强等）：5000-5999
 *
 */
public enum RuntimeLogSubject implements ILogSubject {

	/**
	 * System codes 1001 to 1010 each name a standard Java runtime exception.
	 */
	SYSTEM_CLASS_CAST_EXCEPTION("1001", "Class Cast Exception", ""), 
	SYSTEM_NUMBER_FORMAT_EXCEPTION("1002", "Number Format Exception", ""), 
	SYSTEM_ARITHMETIC_EXCEPTION("1003", "Arithmetic Exception", ""), 
	SYSTEM_ILLEGAL_ARGUMENT_EXCEPTION("1004", "Illegal Argument Exception", ""), 
	SYSTEM_ILLEGAL_STATE_EXCEPTION("1005", "Illegal State Exception", ""), 
	SYSTEM_INDEX_OUT_OF_BOUNDS_EXCEPTION("1006", "Index Out Of Bounds Exception", ""), 
	SYSTEM_ARRAY_INDEX_OUT_OF_BOUNDS_EXCEPTION("1007", "Array Index Out Of Bounds Exception", ""), 
	SYSTEM_NO_SUCH_ELEMENT_EXCEPTION("1008", "No Such Element Exception", ""), 
	SYSTEM_INPUT_MISMATCH_EXCEPTION("1009", "Input Mismatch Exception", ""), 
	SYSTEM_NULL_POINTER_EXCEPTION("1010", "Null Pointer Exception", ""), 
	
	PLATFORM_CONTEXT_STACK_OVERFLOW("2001", "Context Stack Overflow", ""), 
	PLATFORM_CONTEXT_NAME_CONFLICT("2002", "Context Name Conflict",	""), 

	PROCESS_NODE_CALL_LOGICLET_EXCEPTION("3001", "Node Call Logiclet Exception", "流程节点异常（执行技术组件）"),
	PROCESS_NOT_FOUND_PROCESS_NODE_EXCEPTION("3002", "Not Found Process Node Exception","流程节点未找到"),
	PROCESS_NOT_FOUND_PROCESS_END_EXCEPTION("3003", "Not Found Process End Exception", "流程出口未找到"),
	PROCESS_NOT_FOUND_EXECUTE_TARGET_EXCEPTION("3004", "Not Found Execute Target Exception", "流程执行目标未找到"),
	PROCESS_NORMAL_END_NOT_CONNECT_EXCEPTION("3005", "Normal End Not Connect Exception", "流程节点正常出口未连接"),
	PROCESS_EXCEPTION_END_NOT_CONNECT_EXCEPTION("3006", "Exception End Not Connect Exception", "流程节点异常出口未连接"),
	PROCESS_NORMAL_OR_EXCEPTION_END_NOT_CONNECT_EXCEPTION("3007", "Normal Or Exception End Not Connect Exception",	"流程节点正常出口或异常出口未连接"),
	PROCESS_Call_SUB_PROCESS_EXCEPTION("3008", "Call Sub Process Exception","流程节点异常（执行子流程）"),
	PROCESS_EXCEPTION_PROXY("3009", "Process exception,already proxyed","流程节点异常,已被代理节点接管"),

	LOGICLET_ILLEGAL_PARAMETER_EXCEPTION("4001", "Illegal Parameter Exception", "技术组件执行异常，参数不正确"), 
	LOGICLET_ILLEGAL_EXCEPTION_SOURCE("4999", "Illegal Exception Source",""), 
	
	ABS_PROCESS_EXCEPTION("5001", "abs process exception", "服务端执行流程出现异常"),
	BUSINESS_DATE_FORMAT_INCORRECT("9001", "Date Format Incorrect", "");
	
	/**
	 * Each code appears on only one constant, so a lookup by code matches at most one.
	 */
	private String code;
	private String text;
	private String text_CN;

	RuntimeLogSubject(String code, String text, String text_CN) {
		this.code = code;
		this.text = text;
		this.text_CN = text_CN;
	}

	/**
	 * Linear scan over values(); returns getText of the matching constant, or null when nothing
	 * matches, which includes a null code because equals(null) is false.
	 */
	public static String getTextByCode(String code) {
		for (RuntimeLogSubject r : RuntimeLogSubject.values()) {
			if (r.getCode().equals(code))
				return r.getText();
		}
		return null;
	}

	/**
	 * Matches against getText, the same value getTextByCode returns; the first constant in
	 * declaration order wins, and an unknown or null text yields "-1".
	 */
	public static String getCodeByText(String text) {
		for (RuntimeLogSubject r : RuntimeLogSubject.values()) {
			if (r.getText().equals(text))
				return r.getCode();
		}
		return "-1";
	}

	@Override
	public String getCode() {
		return code;
	}

	@Override
	public String getModule() {
		// Every constant reports the same module name.
		return "Runtime";
	}

	@Override
	public String getText() {
		return text_CN;
	}

	public String getText_CN() {
		return text;
	}

	@Override
	public String toString() {
		// E.g. PROCESS_NOT_FOUND_PROCESS_NODE_EXCEPTION gives "Error Code：3002, Error
		// Info：流程节点未找到".
		return new StringBuilder("Error Code：").append(code)
				.append(", Error Info：").append(text_CN).toString();
	}

}
