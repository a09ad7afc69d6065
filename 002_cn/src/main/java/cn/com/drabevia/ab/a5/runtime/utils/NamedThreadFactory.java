package cn.com.drabevia.ab.a5.runtime.utils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Thread factory that names its threads "prefix-thread-N". */
public class NamedThreadFactory implements ThreadFactory {

	private final AtomicInteger threadNum = new AtomicInteger(1);
	private final String prefix;
	private final boolean daemon;

	/** Non-daemon threads. */
	public NamedThreadFactory(String prefix) {
		this(prefix, false);
	}

	public NamedThreadFactory(String prefix, boolean daemon) {
		this.prefix = prefix + "-thread-";
		this.daemon = daemon;
	}

	@Override
	public Thread newThread(Runnable runnable) {
		Thread thread = new Thread(runnable, prefix + threadNum.getAndIncrement());
		thread.setDaemon(daemon);
		return thread;
	}
}
