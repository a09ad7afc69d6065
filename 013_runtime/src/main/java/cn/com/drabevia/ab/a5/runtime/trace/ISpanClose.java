/*
 * Handle returned by scopedSpan; DEFAULT ignores errors and closing, so callers can always close
 * it.
 */
package cn.com.drabevia.ab.a5.runtime.trace;

public interface ISpanClose {

	ISpanClose DEFAULT = new ISpanClose() {

		public void errorSpan(Throwable throwable) {

		}

		public void close() {

		}
	};

	/**
	 * 标记Span出现错误
	 * 
	 * @param throwable 出现的异常
	 */
	void errorSpan(Throwable throwable);

	void close();

}
