/*
 * Unchecked exception that carries a string end value, read back through getEndValue; it sets no
 * message or cause.
 */
package cn.com.drabevia.ab.a5.runtime.engine.process;

/**
 * 流程异常结束
 * 
 */

public class Finish extends RuntimeException {

	private static final long serialVersionUID = 8427831173716457026L;

	/**
	 * 异常结束输出值
	 */
	private String endValue;

	public Finish(String endValue) {
		this.endValue = endValue;
	}

	public String getEndValue() {
		return endValue;
	}

}
