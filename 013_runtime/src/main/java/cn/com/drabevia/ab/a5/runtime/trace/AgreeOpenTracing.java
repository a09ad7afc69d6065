/*
 * Routes tracing calls to one shared tracer or, when none is configured, to IAgreeTracing.DEFAULT,
 * whose methods hand back tasks and executors unchanged, return an empty map and give no-op spans.
 * Spring builds this component once, and its constructor fills a static field that every static
 * method reads. Any static call made before that constructor runs falls back to DEFAULT.
 */
package cn.com.drabevia.ab.a5.runtime.trace;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.lang.Nullable;
import org.springframework.stereotype.Component;

/**
 * A5集成OpenTracing的静态类
 *
 */
@Component
public class AgreeOpenTracing {

	private final static Log logger = LogFactory.getLog(AgreeOpenTracing.class);

	/**
	 * Stays null until the constructor runs, and stays null for good if no tracer beans were
	 * injected; isEnabled tests exactly this.
	 */
	private static IAgreeTracing tracing = null;

	/**
	 * 初始化方法，存在多个实例时使用第一个
	 * 
	 * @param iTracingArray 链路追踪实例
	 */
	@Autowired
	public AgreeOpenTracing(@Nullable IAgreeTracing[] iTracingArray) {
		// A null or empty array leaves the field null, so every static method uses DEFAULT.
		if (Objects.isNull(iTracingArray) || iTracingArray.length == 0) {
			logger.warn("当前不存在链路追踪实例,默认不使用链路追踪");
			return;
		}
		// With two injected tracers, index 0 is kept and the warning names its simple class name;
		// the choice follows the array order Spring supplies.
		if (iTracingArray.length > 1) {
			logger.warn(String.format("存在多个链路追踪实例，选择使用%s,请检查！", iTracingArray[0].getClass().getSimpleName()));
		}
		tracing = iTracingArray[0];
	}

	/**
	 * tracing是否存在实例
	 */
	public static boolean isEnabled() {
		return Objects.nonNull(tracing);
	}

	/**
	 * 获取所有对应MDC上下文的Value 有链路追踪则使用链路追踪实例，没有则使用默认的
	 */
	public static Map<String, String> getAllPropagationValues() {
		if (isEnabled()) {
			return tracing.getAllPropagationValues();
		}
		return IAgreeTracing.DEFAULT.getAllPropagationValues();
	}

	/**
	 * 创建一个新的runnable
	 * 
	 * @param newSpan 是否开启链路追踪，以及Span是否新起一个
	 */
	public static Runnable traceRunnable(Runnable task, String spanName, boolean newSpan) {
		if (isEnabled()) {
			return tracing.traceRunnable(task, spanName, newSpan);
		}
		return IAgreeTracing.DEFAULT.traceRunnable(task, spanName, newSpan);
	}

	/**
	 * 创建一个新的callable
	 * 
	 * @param newSpan 是否开启链路追踪，以及Span是否新起一个
	 */
	public static <V> Callable<V> traceCallable(Callable<V> task, String spanName, boolean newSpan) {
		if (isEnabled()) {
			return tracing.traceCallable(task, spanName, newSpan);
		}
		return IAgreeTracing.DEFAULT.traceCallable(task, spanName, newSpan);
	}

	/**
	 * 创建一个新的executor
	 */
	public static Executor executor(Executor delegate) {
		if (isEnabled()) {
			return tracing.executor(delegate);
		}
		return IAgreeTracing.DEFAULT.executor(delegate);
	}

	/**
	 * 创建一个新的ExecutorService
	 */
	public static ExecutorService executorService(ExecutorService delegate) {
		if (isEnabled()) {
			return tracing.executorService(delegate);
		}
		return IAgreeTracing.DEFAULT.executorService(delegate);
	}

	/**
	 * 对于链路追踪保存当前上下文，给新线程使用
	 */
	public static void saveCurrentTraceContext() {
		if (isEnabled()) {
			tracing.saveCurrentTraceContext();
			return;
		}
		IAgreeTracing.DEFAULT.saveCurrentTraceContext();
	}

	/**
	 * 创建一个不带tag的span
	 * 
	 * @throws RuntimeException
	 * @throws Error
	 */
	public static ISpanClose scopedSpan(String spanName) throws RuntimeException, Error {
		if (isEnabled()) {
			// Passes null tag name and value to the three-argument overload, which checks
			// isEnabled again before choosing the tracer.
			return AgreeOpenTracing.scopedSpan(spanName, null, null);
		}
		return IAgreeTracing.DEFAULT.scopedSpan(spanName, null, null);
	}

	/**
	 * 创建一个新的span
	 * 
	 * @throws RuntimeException
	 * @throws Error
	 */
	public static ISpanClose scopedSpan(String spanName, String tagName, String tagValue)
			throws RuntimeException, Error {
		if (isEnabled()) {
			return tracing.scopedSpan(spanName, tagName, tagValue);
		}
		return IAgreeTracing.DEFAULT.scopedSpan(spanName, tagName, tagValue);
	}

	/**
	 * 根据启动信息是否启用链路跟踪，来决定是否新启动一个Span
	 */
	public static ISpanClose mayScopedSpan(boolean isTracing, String spanName) {
		// When isTracing is false, DEFAULT's no-op span is returned even if a tracer is
		// configured; when true, the result still falls back to DEFAULT if no tracer exists.
		if (isTracing)
			return AgreeOpenTracing.scopedSpan(spanName);
		return IAgreeTracing.DEFAULT.scopedSpan(spanName);
	}

	/**
	 * 为span添加一个annotation
	 */
	public static void spanAnnotation(ISpanClose spanClose, String annotationName) {
		// The span handle goes to the tracer unchanged; with no tracer the annotation is dropped.
		if (isEnabled()) {
			tracing.spanAnnotation(spanClose, annotationName);
			return;
		}
		IAgreeTracing.DEFAULT.spanAnnotation(spanClose, annotationName);
	}

}
