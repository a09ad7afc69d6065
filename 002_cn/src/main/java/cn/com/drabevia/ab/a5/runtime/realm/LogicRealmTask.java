/*
 * A unit of work in a LogicRealm, linked to successors by a default next, by named ends chosen in
 * end(String), and to a parent when it belongs to a sub-chain opened by startSub. run holds the
 * task on the current thread and runs its logic, which ends the task through end(Throwable) if it
 * throws; it then ends the realm's current task by default. suspend instead releases the thread,
 * and a later end resumes the realm. getNext picks what the realm runs next; on returning to the
 * parent, the parent's logic is replaced by the sub-chain's follow-up.
 */
package cn.com.drabevia.ab.a5.runtime.realm;

import cn.com.drabevia.ab.a5.runtime.realm.process.ProcessException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import log.cn.com.agree.ab.a5.runtime.FlowLog;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class LogicRealmTask implements Runnable {

	private static Log logger = LogFactory.getLog(LogicRealmTask.class);

	public static LogicRealmTask getCurrent() {
		LogicRealm realm = LogicRealm.getCurrent();
		if (realm == null) {
			return null;
		} else {
			return realm.getCurrentTask();
		}
	}

	/**
	 * Own flag only; isEnded also counts an ended ancestor or a dead realm.
	 */
	private AtomicBoolean ended = new AtomicBoolean();

	private Hashtable<String, LogicRealmTask> endToNext = new Hashtable<String, LogicRealmTask>();

	private int executeCount;

	private long expireTime;

	private List<LogicRealm> forkedRealmList;

	/**
	 * The thread holding the task; null while suspended or after control passed to a sub head.
	 */
	private AtomicReference<Thread> lifeThread = new AtomicReference<Thread>(null);

	private Runnable logic;

	private String name;

	private LogicRealmTask parent;

	private LogicRealmTask defaultNext;

	/**
	 * Runs as the parent's new logic when the sub-chain returns; siblings inherit it in getNext.
	 */
	private Runnable parentThen;

	private LogicRealm realm;

	private boolean returnToParent = false;

	private String selectedEnd;

	private Map<String, Object> storage = new ConcurrentHashMap<String, Object>(1);

	/**
	 * Reused by suspendAgain and when overtime pushes the deadline out.
	 */
	private long suspendTimeout;

	private long touchTime;

	private LogicRealmTask(LogicRealm realm, String name) {
		this.realm = realm;
		this.name = name;
	}

	public LogicRealmTask(LogicRealm realm, String name, Runnable logic) {
		this.realm = realm;
		this.logic = logic;
		this.name = name;
	}

	synchronized void addForkedRealm(LogicRealm forkedRealm) {
		if (this.forkedRealmList == null) {
			this.forkedRealmList = Collections.synchronizedList(new ArrayList<LogicRealm>(2));
		}
		this.forkedRealmList.add(forkedRealm);
	}

	private boolean checkAlreadyEnd() {
		if (this.isEnded()) {
			// Finds who set the flag for the warning; if the task counts as ended only because the
			// realm is dead, no flag is found and ending proceeds.
			for (LogicRealmTask walker = this; walker != null; walker = walker.parent) {
				if (walker.ended.get()) {
					logger.warn(this.getName() + " is already ended by "
							+ (walker == this ? "itself" : walker.getName()) + " as " + walker.getSelectedEnd());
					return true;
				}
			}
		}
		return false;
	}

	boolean dieInCurrentThread() {
		return this.isEnded() && this.lifeThread.compareAndSet(Thread.currentThread(), null);
	}

	public void end() {
		if (this.checkAlreadyEnd())
			return;

		LogicRealmTask current = this.realm.getCurrentTask();
		// Only the current task or an ancestor of it may end; ending an ancestor ends every
		// descendant through isEnded.
		if (this != current && !this.isAncestorOf(current)) {
			throw new IllegalThreadStateException(this.getName() + " is not current or ancestor of current in "
					+ this.realm + ": " + current);
		}
		this.ended.set(true);
		this.touch();

		if (logger.isDebugEnabled()) {
			String message = current.getName() + (this == current ? "" : "'s ancestor " + this.getName()) + " in "
					+ this.realm + " end as " + (this.selectedEnd == null ? "default" : this.selectedEnd);
			Throwable throwable = this.getLocal(Throwable.class);
			if (throwable != null && this.selectedEnd == null && !(throwable instanceof Finish)) {
				logger.debug("ErrorEnd: " + message + ": " + throwable.getMessage());
			} else {
				logger.debug("End: " + message);
			}
		}

		// No holder and a suspended realm means no thread runs the chain, so ending must restart
		// it; when ended inside run, the holder is set and runDirectly moves on by itself.
		if (this.lifeThread.get() == null && this.realm.isSuspended()) {
			this.realm.continueExec();
		}
	}

	public void end(LogicRealmTask next) {
		if (this.checkAlreadyEnd())
			return;
		this.selectedEnd = null;
		this.defaultNext = next;
		this.end();
	}

	public void end(String selectedEnd) {
		if (this.checkAlreadyEnd())
			return;

		this.selectedEnd = selectedEnd;
		this.end();
	}

	public void end(Throwable result) {
		if (!(result instanceof ProcessControlException) && !(result instanceof ExceptionHandler)
				&& !(result instanceof ProcessException) && !(result instanceof Finish)) {
			logger.error(result.getMessage(), result);
			FlowLog.info("[Exception]" + result.getMessage(), result);
		}

		if (this.isEnded()) {
			if (result instanceof ProcessControlException || result instanceof ExceptionHandler
					|| result instanceof ProcessException) {
				FlowLog.info("[Exception]" + result.getMessage(), result);
			}
			return;
		}

		// Storing the throwable and marking the return skips any hooked successors and hands the
		// error to the parent; end() logs it as ErrorEnd when debugging.
		this.set(Throwable.class, result);

		if (this.parent != null) {
			this.markReturnToParent();
		}

		this.end();
	}

	private void execute() {
		this.executeCount++;
		if (this.logic != null) {
			try {
				this.logic.run();
			} catch (Throwable t) {
				// The task is then already ended, so run skips its default end step.
				this.end(t);
			}
		}
	}

	@SuppressWarnings("unchecked")
	public <T> T get(Class<T> clazz) {
		String key = clazz.getName();
		if (this.storage.containsKey(key)) {
			return (T) this.storage.get(key);
		} else if (this.parent != null) {
			return this.parent.get(clazz);
		} else {
			return this.realm.get(clazz);
		}
	}

	public int getExeuteCount() {
		return this.executeCount;
	}

	public List<LogicRealm> getForkedRealmList() {
		return forkedRealmList;
	}

	@SuppressWarnings("unchecked")
	public <T> T getLocal(Class<T> clazz) {
		String key = clazz.getName();
		return (T) this.storage.get(key);
	}

	public String getName() {
		return this.name;
	}

	/**
	 * A set return mark wins; otherwise the hook for the selected end is used, falling back to the
	 * default next when that end has no hook (end "retry" with only hook(r) set goes to r); then
	 * the parent; else null, which stops runDirectly.
	 */
	LogicRealmTask getNext() {
		if (this.returnToParent) {
			return this.parent;
		} else {
			LogicRealmTask siblingNext = null;
			if (this.selectedEnd != null && this.endToNext.containsKey(this.selectedEnd)) {
				siblingNext = this.endToNext.get(this.selectedEnd);
			} else {
				siblingNext = this.defaultNext;
			}
			if (siblingNext != null) {
				// The sibling takes this task's place in the sub-chain, so the chain still returns
				// to the same parent with the same follow-up.
				siblingNext.parentThen = this.parentThen;
				siblingNext.parent = this.parent;
				return siblingNext;
			} else if (this.parent != null) {
				this.markReturnToParent();
				return this.parent;
			} else {
				return null;
			}
		}
	}

	public LogicRealmTask getParent() {
		return this.parent;
	}

	public LogicRealm getRealm() {
		return this.realm;
	}

	public String getSelectedEnd() {
		return this.selectedEnd;
	}

	public long getTouchTime() {
		return this.touchTime;
	}

	public void hangon(long more) {
		this.touch();
		this.expireTime = System.currentTimeMillis() + more;
		if (logger.isDebugEnabled()) {
			logger.debug("Hangon: " + this.getName() + " " + more + "ms");
		}
	}

	public LogicRealmTask hook(final Runnable nextRunnable) {
		this.defaultNext = this.realm.wrapTask(nextRunnable);
		return this.defaultNext;
	}

	public LogicRealmTask hook(String end, final Runnable nextRunnable) {
		LogicRealmTask next = this.realm.wrapTask(nextRunnable);
		this.endToNext.put(end, next);
		return next;
	}

	private boolean isAncestorOf(LogicRealmTask other) {
		if (other == null)
			return false;
		for (LogicRealmTask walker = other.parent; walker != null; walker = walker.parent) {
			if (walker == this)
				return true;
		}
		return false;
	}

	public boolean isEnded() {
		return (this.parent != null && this.parent.isEnded()) || this.ended.get() || this.realm.isDead();
	}

	public boolean isRunning() {
		return !this.isEnded() && this.lifeThread.get() != null;
	}

	public boolean isRunningInCurrentThread() {
		return !this.isEnded() && this.lifeThread.get() == Thread.currentThread();
	}

	private void markLifeThread() {
		if (!this.lifeThread.compareAndSet(null, Thread.currentThread())) {
			throw new IllegalThreadStateException(this.getName() + " already live");
		}
	}

	/**
	 * The parent reruns with parentThen as its logic, and simply ends if that is null; the error
	 * is passed up only when no named end was chosen.
	 */
	private void markReturnToParent() {
		this.returnToParent = true;
		this.parent.logic = this.parentThen;
		if (this.selectedEnd == null) {
			Throwable t = this.getLocal(Throwable.class);
			if (t != null) {
				this.parent.set(Throwable.class, t);
			}
		}
	}

	public void revive() {
		if (!this.realm.isCurrent() || this.realm.getCurrentTask() != this) {
			throw new IllegalThreadStateException();
		}
		// Reclaiming the thread first makes a second revive fail; the realm then goes from
		// SUSPENDED to RUNNING and the caller carries on inline.
		if (this.lifeThread.compareAndSet(null, Thread.currentThread())) {
			this.realm.revive();
		} else {
			throw new IllegalThreadStateException();
		}
	}

	public final void run() {
		this.markLifeThread();
		if (!this.isEnded()) {
			execute();
		}

		// If the logic neither suspended nor ended anything, the current task (this one, or a sub
		// head opened on this thread) is ended by default so runDirectly can move on.
		LogicRealmTask current = this.realm.getCurrentTask();
		if (current != null && current.lifeThread.get() == Thread.currentThread() && !current.isEnded()) {
			current.end();
		}
	}

	public LogicRealmTask schedule() {
		this.touch();
		this.realm.exec(this);
		return this;
	}

	public void set(Class<?> clazz, Object o) {
		if (o == null) {
			this.storage.remove(clazz.getName());
		} else {
			this.storage.put(clazz.getName(), o);
		}
	}

	public LogicRealmTask setName(String name) {
		this.name = name;
		return this;
	}

	/**
	 * The returned head has no logic and becomes the current task; callers hook work onto it and
	 * end it, and the realm then runs that work and returns to this task, which runs then. When
	 * opened on the realm thread, the head takes over this task's thread hold.
	 */
	public LogicRealmTask startSub(final Runnable then) {
		if (!this.realm.isCurrent() && !this.realm.isSuspended()) {
			throw new IllegalThreadStateException(this.realm + " must be current or suspended");
		}
		if (this.realm.getCurrentTask() != this) {
			throw new IllegalThreadStateException("Not current task");
		}
		final boolean createdByCurrentRealm = this.realm.isCurrent();

		LogicRealmTask subHead = new LogicRealmTask(this.realm, "SubOf_" + this.name);

		subHead.parent = this;
		subHead.executeCount = 1;
		subHead.parentThen = then;
		this.realm.setCurrentTask(subHead);
		if (createdByCurrentRealm) {
			this.lifeThread.set(null);
			subHead.lifeThread.set(Thread.currentThread());
		}
		if (logger.isDebugEnabled()) {
			logger.debug("Sub: " + subHead);
		}
		return subHead;
	}

	public void suspend() {
		this.suspend(0, false);
	}

	public void suspend(long timeout, final boolean overtimeBySubTask) {
		this.touch();

		if (this.isEnded())
			return;

		if (!this.realm.isCurrent()) {
			throw new IllegalThreadStateException("Not Current Realm");
		}
		if (this.realm.getCurrentTask() != this) {
			throw new IllegalThreadStateException("Not Current Task");
		}
		this.realm.suspend();
		// Releasing every ancestor's hold makes dieInCurrentThread fail, so runDirectly returns
		// false and the pool thread leaves the suspended realm.
		for (LogicRealmTask walker = this; walker != null; walker = walker.parent) {
			walker.lifeThread.set(null);
		}

		this.suspendTimeout = timeout;
		if (timeout > 0) {
			this.expireTime = System.currentTimeMillis() + timeout;

			final Runnable endRunnable = new Runnable() {
				public void run() {
					if (LogicRealmTask.this.isEnded())
						return;

					// Example: timeout 5000 at t=0 and hangon(3000) at t=4000 set expireTime to
					// 7000; the check at 5000 finds 2000 left and reschedules for 2000.
					long timeout = LogicRealmTask.this.expireTime - System.currentTimeMillis();
					if (timeout <= 0) {

						if (overtimeBySubTask) {
							// The deadline is held off while a sub task is current or a forked
							// realm of the current task is alive; it moves out by another
							// suspendTimeout.
							boolean overtime = LogicRealmTask.this.realm.getCurrentTask() != LogicRealmTask.this;

							List<LogicRealm> forkedRealmList = LogicRealmTask.this.realm.getCurrentTask()
									.getForkedRealmList();
							for (int i = 0; !overtime && forkedRealmList != null && i < forkedRealmList.size(); i++) {
								LogicRealm forkedRealm = forkedRealmList.get(i);
								if (!forkedRealm.isDead()) {
									overtime = true;
									break;
								}
							}

							if (overtime) {
								LogicRealmTask.this.expireTime = System.currentTimeMillis()
										+ LogicRealmTask.this.suspendTimeout;
								StableTimer.INSTANCE.timerRun(LogicRealmTask.this.suspendTimeout, this);
								return;
							}
						}

						if (!LogicRealmTask.this.isEnded()) {
							LogicRealmTask.this.end();
						}

					} else {
						StableTimer.INSTANCE.timerRun(timeout, this);
					}
				}
			};

			// The first check runs at once and reschedules itself for the time left.
			StableTimer.INSTANCE.timerRun(0, endRunnable);

		}
	}

	public void suspendAgain() {
		// Needs an earlier suspend with a positive timeout, which is reused here with sub-task
		// overtime on.
		if (this.suspendTimeout <= 0) {
			throw new IllegalArgumentException("suspendTimeout: " + this.suspendTimeout);
		}
		this.suspend(this.suspendTimeout, true);
	}

	public String toString() {
		return this.getName();
	}

	private void touch() {
		this.touchTime = System.currentTimeMillis();
	}
}
