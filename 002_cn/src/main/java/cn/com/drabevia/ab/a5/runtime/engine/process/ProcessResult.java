/*
 * Outcome of a step: an end label naming the exit taken, an optional map of output arguments and
 * an optional Throwable. The END_ constants are common labels for end.
 */
package cn.com.drabevia.ab.a5.runtime.engine.process;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ProcessResult {
	public static final String END_SUCCESS = "success"; //成功
	public static final String END_FAIL = "fail"; //失败
	public static final String END_TRUE = "true"; //逻辑型：真
	public static final String END_FALSE = "false";//逻辑型：假
	public static final String END_POSITIVE = "positive";//正数
	public static final String END_MINUS = "minus";//负数
	public static final String END_ZERO = "zero";//零
	public static final String END_NORMAL = "正常出口";//正常
	private String end = null;
	/**
	 * This stays null until put, setOutArgMap or the two-argument constructor supplies a map, so
	 * getOutArgMap can return null.
	 */
	private Map<String, Object> outArgMap = null;
	private Throwable throwable = null;
	
	public void setThrowable(Throwable throwable) {
		this.throwable = throwable;
	}

	public ProcessResult() {
		
	}
	
	public ProcessResult(String end) {
		this.end = end;
	}
	
	public ProcessResult(String end, Map<String, Object> outArgMap) {
		this.end = end;
		this.outArgMap = outArgMap;
	}
	
	/**
	 * This constructor leaves end null.
	 */
	public ProcessResult(Throwable throwable) {
		this.throwable = throwable;
	}

	public String getEnd() {
		return end;
	}

	public Map<String, Object> getOutArgMap() {
		return outArgMap;
	}

	public Throwable getThrowable() {
		return throwable;
	}
	
	/**
	 * The first call creates a synchronized map, and returning this allows chaining. For example,
	 * new ProcessResult(END_SUCCESS).put("a",1).put("b",2) gives end "success" and a map with two
	 * entries.
	 */
	public ProcessResult put(String outArgKey, Object outArgValue) {
		if(outArgMap == null) {
			outArgMap = Collections.synchronizedMap(new HashMap<String, Object>()); // HashMap需要进行同步化处理
		}
		outArgMap.put(outArgKey, outArgValue);
		return this;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	/**
	 * The supplied map is used as is and is not wrapped, so later put calls write into it.
	 */
	public void setOutArgMap(Map<String, Object> outArgMap) {
		this.outArgMap = outArgMap;
	}

	@Override
	public String toString() {
		return "ProcessResult [end=" + end + ", outArgMap=" + outArgMap
				+ ", throwable=" + throwable + "]";
	}

	
}
