package cn.com.drabevia.ab.a5.runtime.trace;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * Every method has a DEFAULT implementation below, used whenever no tracing instance is
 * configured.
 */
public interface IAgreeTracing {

	/**
	 * The no-op fallback: wrappers return their argument unchanged, propagation values are an
	 * empty immutable map, spans are ISpanClose.DEFAULT, and saving context or adding annotations
	 * does nothing.
	 */
	static IAgreeTracing DEFAULT = new IAgreeTracing() {

		public Map<String, String> getAllPropagationValues() {

			// Empty and immutable, so callers must not add to the returned map.
			return Collections.emptyMap();
		}

		public <V> Callable<V> traceCallable(Callable<V> task, String spanName, boolean newSpan) {

			// The task is returned as is, so callers can always run the result even with tracing
			// off.
			return task;
		}

		public Runnable traceRunnable(Runnable task, String spanName, boolean newSpan) {

			return task;
		}

		public Executor executor(Executor delegate) {

			return delegate;
		}

		public ExecutorService executorService(ExecutorService delegate) {

			return delegate;
		}

		public void saveCurrentTraceContext() {

		}

		public ISpanClose scopedSpan(String spanName) throws RuntimeException, Error {

			// Callers can close or mark errors on this span unconditionally; both are no-ops.
			return ISpanClose.DEFAULT;
		}

		public ISpanClose scopedSpan(String spanName, String tagName, String tagValue) throws RuntimeException, Error {

			return ISpanClose.DEFAULT;
		}

		public void spanAnnotation(ISpanClose spanClose, String annotationName) {

		}

	};

	/**
	 * 获取所有Trace相关的属性
	 */
	Map<String, String> getAllPropagationValues();

	/**
	 * 跟踪Callable代码
	 * 
	 * @param task     需要追踪的任务
	 * @param spanName Span别名
	 * @param newSpan  是否创建一个新的子Span
	 * @return 带追踪信息的Callable
	 */
	<V> Callable<V> traceCallable(Callable<V> task, String spanName, boolean newSpan);

	/**
	 * 跟踪Runnable代码
	 * 
	 * @param task     需要追踪的任务
	 * @param spanName Span别名
	 * @param newSpan  是否创建一个新的子Span
	 * @return 带追踪信息的Runnable
	 */
	Runnable traceRunnable(Runnable task, String spanName, boolean newSpan);

	/**
	 * 创建一个trace-aware的线程池
	 *
	 * @param delegate 原始的线程池
	 * @return 返回trace-aware的线程池
	 */
	Executor executor(Executor delegate);

	/**
	 * 创建一个指定线程池的trace-aware线程池
	 *
	 * @param delegate 原始的线程池
	 */
	ExecutorService executorService(ExecutorService delegate);

	/**
	 * 保存当前的链路追踪上下文，供新线程使用
	 */
	void saveCurrentTraceContext();

	/**
	 * 创建不带tag的跟踪Span
	 * 
	 * @param spanName span名字
	 * @return Span结束类，使用完毕后调用close结束
	 * @throws RuntimeException
	 * @throws Error
	 */
	ISpanClose scopedSpan(String spanName) throws RuntimeException, Error;

	/**
	 * 创建一个带有tag的跟踪Span
	 *
	 * @param spanName span名字
	 * @param tagName  标签名字，放在span的附属信息里
	 * @param tagValue 标签内容，和标签一样放在span的附属信息里
	 * @return Span结束类，使用完毕后调用close结束
	 * @throws RuntimeException
	 * @throws Error
	 */
	ISpanClose scopedSpan(String spanName, String tagName, String tagValue) throws RuntimeException, Error;

	/**
	 * 为Span添加一个annotation
	 * 
	 * @param spanClose      正在执行Span
	 * @param annotationName annotation的名字
	 */
	void spanAnnotation(ISpanClose spanClose, String annotationName);
}
