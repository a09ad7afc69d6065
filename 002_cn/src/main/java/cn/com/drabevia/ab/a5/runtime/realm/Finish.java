package cn.com.drabevia.ab.a5.runtime.realm;

/**
 * 导航(控制流)结束之异常.
 */
public class Finish extends RuntimeException {

	/**
	 * 序列号
	 */
	private static final long serialVersionUID = 8427831173716457026L;

	private String endValue;

	/**
	 * @param endValue 导航(控制流)结束值
	 */
	public Finish(String endValue) {
		this.endValue = endValue;
	}

	/**
	 * 获取控制流的最终返回值.
	 * @return String, 控件流返回值。
	 */
	public String getEndValue() {
		return endValue;
	}
}
