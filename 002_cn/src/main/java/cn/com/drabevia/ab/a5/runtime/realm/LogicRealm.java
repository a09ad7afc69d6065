/*
 * Runs queued LogicRealmTask chains one at a time on daemon pool threads, and acts as the Eclipse
 * data-binding Realm for the thread running it. asyncExec queues a task, and tryToStart moves the
 * state from IDLE through STARTING to RUNNING on a pool thread that drains the queue with
 * runTaskQueue and runDirectly, following each task's next link. A task that suspends sets the
 * realm to SUSPENDED and the pool thread leaves. Ending that task later calls continueExec, which
 * goes through RESUMING back to RUNNING on a new pool thread. The realm becomes DEAD once its
 * source task ends or its context is disposed.
 */
package cn.com.drabevia.ab.a5.runtime.realm;

import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.debug.ILogicRealmEvent;
import cn.com.drabevia.ab.a5.runtime.debug.ILogicRealmListener;
import cn.com.drabevia.ab.a5.runtime.debug.LogicRealmDestoryEvent;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.databinding.observable.Realm;

public class LogicRealm extends Realm {

	/**
	 * 是否是debug模式的key
	 */
	public static final String DEBUG_MODE = "debugMode";

	private static enum State {
		/**
		 * 结束
		 */
		DEAD,

		/**
		 * 空闲
		 */
		IDLE,
		/**
		 * 恢复中
		 */
		RESUMING,

		/**
		 * 运行中
		 */
		RUNNING,

		/**
		 * 启动中
		 */
		STARTING,

		/**
		 * 暂停中
		 */
		SUSPENDED,
	}

	/**
	 * Core size 0, no real maximum and a SynchronousQueue mean each execute either hands off to an
	 * idle thread or creates a new one, so starting or resuming one realm never waits behind
	 * another; idle threads end after 10 seconds and, being daemons, do not keep the JVM alive.
	 */
	private static Executor alwaysAvailablePool = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 10L, TimeUnit.SECONDS,
			new SynchronousQueue<Runnable>(), new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r);
					t.setDaemon(true);
					return t;
				}
			});

	private static final String idleThreadName = "IDLE Thread";

	private static Log logger = LogFactory.getLog(LogicRealm.class);

	/**
	 * Realm.getDefault is per thread, so this finds the realm only while the calling thread is
	 * inside runDirectly or runTaskQueue of a LogicRealm.
	 */
	public static LogicRealm getCurrent() {
		if (Realm.getDefault() instanceof LogicRealm) {
			return (LogicRealm) Realm.getDefault();
		} else {
			return null;
		}
	}

	private Context context;

	private volatile LogicRealmTask currentTask;

	protected String name;

	private volatile LogicRealmTask previousTask;

	private LogicRealmTask sourceTask;

	/**
	 * Moves only by compareAndSet between expected states, except in die and checkDead, which
	 * force DEAD from any state.
	 */
	protected AtomicReference<State> state = new AtomicReference<State>(State.IDLE);

	private Map<String, Object> storage = new ConcurrentHashMap<String, Object>(1);

	protected ConcurrentLinkedQueue<LogicRealmTask> taskQueue = new ConcurrentLinkedQueue<LogicRealmTask>();

	private AtomicInteger threadNameSeed = new AtomicInteger();

	private ILogicRealmListener listener = null;

	public LogicRealm(String name, Context context) {
		this.name = name;
		this.context = context;
	}

	/**
	 * Offering before tryToStart matters: a drain already running will poll the task, and if the
	 * drain has just gone IDLE, tryToStart launches a new one.
	 */
	public void asyncExec(LogicRealmTask task) {
		if (this.isDead())
			return;
		this.taskQueue.offer(task);
		if (logger.isDebugEnabled()) {
			logger.debug("Queue: " + task + " queued in " + this);
		}
		this.tryToStart();
	}

	public void asyncExec(final Runnable r) {
		this.asyncExec(this.wrapTask(r));
	}

	/**
	 * Deadness is recomputed on every state query; once DEAD, the context is disposed if it is not
	 * already.
	 */
	private void checkDead() {
		if (this.state.get() != State.DEAD) {
			if (this.sourceTask != null && this.sourceTask.isEnded()) {
				this.state.set(State.DEAD);
			}
			if (this.context != null && this.context.isDisposed()) {
				this.state.set(State.DEAD);
			}
		}

		if (this.state.get() == State.DEAD) {
			if (this.context != null && !this.context.isDisposed()) {
				this.context.dispose();
			}
		}
	}

	private void configCurrentContext() {
		if (this.context != null)
			Context.setCurrent(this.context);
	}

	/**
	 * 恢复已中断的Realm继续执行
	 */
	void continueExec() {
		if (this.isDead())
			return;

		if (this.currentTask == null) {
			throw new IllegalThreadStateException("No current task");
		}
		// Only a SUSPENDED realm may resume; the RESUMING step makes a second call throw instead
		// of starting a second thread.
		if (this.state.compareAndSet(State.SUSPENDED, State.RESUMING)) {

			if (logger.isDebugEnabled()) {
				logger.debug("Continue: after " + this.currentTask + " in " + this);
			}

			LogicRealm.alwaysAvailablePool.execute(new Runnable() {
				public void run() {

					if (LogicRealm.this.isDead())
						return;

					if (!LogicRealm.this.state.compareAndSet(State.RESUMING, State.RUNNING))
						return;

					LogicRealm.this.configCurrentContext();
					Thread.currentThread().setName(LogicRealm.this.generateThreadName());

					try {
						LogicRealmTask endedTask = LogicRealm.this.currentTask;
						// Climbs past ended ancestors and takes the next task from the last of them.
						while (endedTask.getParent() != null && endedTask.getParent().isEnded()) {
							endedTask = endedTask.getParent();
						}

						// A null next means the chain is done, so the thread goes straight to the
						// queue; false from runDirectly means the chain suspended again and the
						// thread must leave without draining.
						if (endedTask.getNext() != null) {
							boolean sync = LogicRealm.this.runDirectly(endedTask.getNext());
							if (!sync)
								return;
						}
						LogicRealm.this.runTaskQueue();
					} finally {
						Thread.currentThread().setName(LogicRealm.idleThreadName);
					}
				}
			});
		} else {
			throw new IllegalThreadStateException("Not Suspended");
		}
	}

	public void die() {
		this.state.set(State.DEAD);
	}

	public void exec(final Runnable runnable) {
		if (this.isDead())
			return;

		// With no current task the runnable is simply queued; while another thread runs the realm
		// it retries every millisecond; otherwise it becomes a sub-chain of the current task and
		// runs before that task continues.
		LogicRealmTask _currentTask = this.currentTask;
		if (_currentTask == null) {
			this.asyncExec(runnable);
		} else if (!this.isCurrent() && this.isRunning()) {
			StableTimer.INSTANCE.timerRun(1, new Runnable() {

				public void run() {
					LogicRealm.this.exec(runnable);
				}

			});
		} else {
			LogicRealmTask newSub;
			try {
				// From a foreign thread against a suspended task, the parent's follow-up is
				// suspendAgain, so once the runnable ends the parent suspends again with its
				// earlier timeout.
				newSub = _currentTask.startSub(_currentTask.isRunningInCurrentThread() ? null
						: new Runnable() {

							public void run() {
								_currentTask.suspendAgain();
							}

						});
			} catch (IllegalThreadStateException e) {
				if (_currentTask == this.currentTask) {
					throw e;
				}
				// the realm ran on since its current task was read: exec again on what it is now
				this.exec(runnable);
				return;
			}

			// The empty sub head gets the runnable as its default next and is ended at once: on
			// the realm thread runDirectly then moves into the runnable, and on a suspended realm
			// end() calls continueExec.
			newSub.hook(runnable);
			newSub.end();
		}
	}

	private String generateThreadName() {
		return this.name + "-t" + this.threadNameSeed.incrementAndGet();
	}

	@SuppressWarnings("unchecked")
	public <T> T get(Class<T> clazz) {
		String key = clazz.getName();
		if (this.storage.containsKey(key)) {
			return (T) this.storage.get(key);
		} else if (this.sourceTask != null) {
			return this.sourceTask.get(clazz);
		} else {
			return null;
		}
	}

	public Context getContext() {
		return context;
	}

	public LogicRealmTask getCurrentTask() {
		return this.currentTask;
	}

	public LogicRealmTask getPreviousTask() {
		return previousTask;
	}

	public LogicRealmTask getSourceTask() {
		return this.sourceTask;
	}

	public boolean isCurrent() {
		return Realm.getDefault() == this;
	}

	public boolean isDead() {
		this.checkDead();
		return this.state.get() == State.DEAD;
	}

	public boolean isIdle() {
		this.checkDead();
		return this.state.get() == State.IDLE;
	}

	public boolean isQueueEmpty() {
		return this.taskQueue.isEmpty();
	}

	public boolean isRunning() {
		this.checkDead();
		return this.state.get() == State.RUNNING;
	}

	public boolean isSuspended() {
		this.checkDead();
		return this.state.get() == State.SUSPENDED;
	}

	void revive() {
		if (!this.isCurrent() || this.currentTask == null) {
			throw new IllegalThreadStateException();
		}
		if (this.state.compareAndSet(State.SUSPENDED, State.RUNNING)) {
			if (logger.isDebugEnabled()) {
				logger.debug("Revive: " + this.currentTask);
			}
		} else {
			throw new IllegalThreadStateException();
		}
	}

	/**
	 * Returns true when the chain ran out or the realm stopped running, and false when a task
	 * suspended and released its thread, after which the caller must leave the realm alone; the
	 * thread's previous default realm is restored.
	 */
	protected boolean runDirectly(LogicRealmTask task) {
		if (this.isDead())
			return true;

		Realm old = Realm.getDefault();

		try {
			Realm.setDefault(this);

			while (this.isRunning() && task != null) {

				if (logger.isDebugEnabled()) {
					int count = task.getExeuteCount();
					if (count > 0) {
						logger.debug("ReturnExec: " + task.getName() + " #" + count);
					} else {
						logger.debug("Exec: " + task.getName());
					}
				}

				this.setCurrentTask(task);

				try {
					task.run();
					// Only tasks already ended have their hooks fired here, so a suspended task's
					// hooks wait for a later task run.
					checkDisposeHook();

				} catch (Throwable t) {
					logger.error(task + ": " + t.getMessage(), t);
				}

				LogicRealmTask currentTaskRef = this.currentTask;
				// Succeeds only if the task ended and this thread still holds it; a suspend
				// cleared the holder, so the chain continues on whichever thread resumes it.
				if (currentTaskRef == null || !currentTaskRef.dieInCurrentThread()) {
					return false;
				}
				task = this.currentTask.getNext();
			}
			this.setCurrentTask(task);
		} finally {
			Realm.setDefault(old);
		}
		return true;
	}

	private void runTaskQueue() {
		this.setDefault(this);
		LogicRealmTask task;
		while (this.isRunning() && (task = this.taskQueue.poll()) != null) {
			boolean sync = this.runDirectly(task);
			if (!sync)
				return; // async runDirectly
		}
		// Going IDLE before re-checking the queue covers a task offered after the last poll: its
		// own tryToStart saw a non-IDLE state and did nothing, so this call starts the drain
		// instead.
		if (this.state.compareAndSet(State.RUNNING, State.IDLE) && !this.taskQueue.isEmpty()) {
			this.tryToStart();
		}
		if (this.isDead() || (this.isIdle() && this.taskQueue.isEmpty())) {
			// The current context is this realm's, set on the pool thread by configCurrentContext.
			if (Context.getCurrent().get(DEBUG_MODE) != null) {
				ILogicRealmEvent event = new LogicRealmDestoryEvent(this);
				this.fireLogicRealmDestoryEvent(event);
			}
		}
	}

	private void fireLogicRealmDestoryEvent(ILogicRealmEvent event) {
		if (this.listener == null) {
			return;
		}
		this.listener.handle(event);
	}

	public void addLogicRealmListener(ILogicRealmListener listener) {
		this.listener = listener;
	}

	public void removeLogicRealmListener() {
		this.listener = null;
	}

	public <T> void set(Class<T> clazz, T o) {
		if (o == null) {
			this.storage.remove(clazz.getName());
		} else {
			this.storage.put(clazz.getName(), o);
		}
	}

	protected void setCurrentTask(LogicRealmTask task) {
		// Only the thread running the realm may change the current task, except while suspended,
		// when startSub from another thread needs to.
		if (!this.isSuspended() && !this.isCurrent()) {
			throw new IllegalThreadStateException();
		}
		this.previousTask = this.currentTask;
		this.currentTask = task;
		if (this.currentTask == null && logger.isDebugEnabled()) {
			logger.debug((this.isDead() ? "Dead" : this.taskQueue.isEmpty() ? "Idle" : "Gap") + ": last is "
					+ this.previousTask);
		}
	}

	public void setSourceTask(LogicRealmTask sourceTask) {
		// A source task from this realm would make get recurse between the realm and its own tasks
		// without end.
		if (sourceTask != null && sourceTask.getRealm() == this) {
			throw new IllegalArgumentException("Same Realm");
		}
		this.sourceTask = sourceTask;
	}

	void suspend() {
		// Must run on the realm's thread; a realm already SUSPENDED is accepted as is.
		if (LogicRealm.getCurrent() != this
				|| (!this.isSuspended() && !this.state.compareAndSet(State.RUNNING, State.SUSPENDED))) {
			throw new IllegalThreadStateException(this.state.get().name());
		}
		if (logger.isDebugEnabled()) {
			logger.debug("Suspend: " + this.currentTask);
		}
	}

	public void timerExec(final int milliseconds, final Runnable runnable) {
		StableTimer.INSTANCE.timerRun(milliseconds, new Runnable() {
			public void run() {
				LogicRealm.this.asyncExec(runnable);
			}
		});
	}

	public String toString() {
		return "LR(" + this.name + ")";
	}

	/**
	 * Only the caller that wins IDLE to STARTING submits a drain, so concurrent asyncExec calls
	 * start a single thread; false means the realm is already starting, running, suspended or
	 * dead.
	 */
	protected boolean tryToStart() {
		if (this.state.compareAndSet(State.IDLE, State.STARTING)) {
			LogicRealm.alwaysAvailablePool.execute(new Runnable() {

				public void run() {

					LogicRealm.this.configCurrentContext();
					Thread.currentThread().setName(LogicRealm.this.generateThreadName());
					try {
						if (!LogicRealm.this.state.compareAndSet(State.STARTING, State.RUNNING))
							return;
						LogicRealm.this.runTaskQueue();
					} finally {
						Thread.currentThread().setName(LogicRealm.idleThreadName);
					}
				}

			});
			return true;
		} else {
			return false;
		}
	}

	LogicRealmTask wrapTask(Runnable r) {
		if (r instanceof LogicRealmTask) {
			return (LogicRealmTask) r;
		} else {
			return new LogicRealmTask(this, r.toString(), r);
		}
	}

	// 存放了每个LogicRealmTask结束时要执行的Runnable对象
	private ConcurrentHashMap<LogicRealmTask, List<Runnable>> taskDisposeHookListMap = new ConcurrentHashMap<LogicRealmTask, List<Runnable>>();

	/**
	 * 添加 对于任务结束时要执行的Runnable对象
	 */
	public void addTaskDisposeHook(LogicRealmTask task, Runnable disposeHook) {
		// putIfAbsent followed by get keeps one list per task when two threads add at once.
		taskDisposeHookListMap.putIfAbsent(task, new Vector<Runnable>(2));
		taskDisposeHookListMap.get(task).add(disposeHook);
	}

	/**
	 * 轮询执行已结束任务的Runnable对象
	 */
	private void checkDisposeHook() {
		// Entries are removed before their hooks run, so each hook runs once; a failing hook is
		// logged and the rest still run.
		for (Iterator<Map.Entry<LogicRealmTask, List<Runnable>>> it = taskDisposeHookListMap.entrySet().iterator(); it
				.hasNext();) {
			Map.Entry<LogicRealmTask, List<Runnable>> entry = it.next();
			if (!entry.getKey().isEnded()) {
				continue;
			} else {
				it.remove(); // 如果任务已结束，即将其从map中清除

				for (Runnable r : entry.getValue()) {
					try {
						r.run();
					} catch (Throwable t) {
						logger.error(t.getMessage(), t);
					}
				}
			}
		}
	}
}
