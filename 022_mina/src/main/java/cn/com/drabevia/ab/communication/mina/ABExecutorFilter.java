package cn.com.drabevia.ab.communication.mina;

import cn.com.drabevia.ab.communication.ABThreadGroupResource;

import java.util.concurrent.Executor;

import org.apache.mina.filter.executor.ExecutorFilter;

/**
 * 异步执行过滤器：每个线程组（服务端为每个Processor的{@link cn.com.drabevia.ab.communication.ABThreadGroup}）
 * 使用由{@link ExecutorFactory}创建的一个Executor，同一会话的事件仍按顺序处理。
 */
public class ABExecutorFilter extends ExecutorFilter {

	/**
	 * 创建线程组所用的Executor。
	 */
	public interface ExecutorFactory {
		Executor createExecutor();
	}

	public ABExecutorFilter(final ExecutorFactory factory) {
		super(new Executor() {
			private final ABThreadGroupResource<Executor> executors = new ABThreadGroupResource<Executor>(
					ABExecutorFilter.class.getName() + "@" + System.identityHashCode(factory)) {
				protected Executor create() {
					return factory.createExecutor();
				}
			};

			public void execute(Runnable command) {
				executors.get().execute(command);
			}
		});
	}
}
