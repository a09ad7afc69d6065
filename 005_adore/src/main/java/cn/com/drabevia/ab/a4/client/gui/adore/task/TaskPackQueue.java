/*
 * Runs the task packs of one domain panel as busy-phase tasks under the panel's logic-realm task,
 * and each queued pack is preceded by the shared loading pack. When the panel is idle, a preparing
 * sub-task is started and the new major busy phase is hooked to it. An asyncExec runnable ends
 * that preparing task once the mouse is up or its retries run out. When the panel is busy,
 * queueType decides whether a pack is denied, appended to the major phase, or chained as its own
 * phase after the last one. UPDATABLE packs are debounced with a 300 ms timer. Queue fields are
 * changed under queueLock.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.task;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.GuiView;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.realm.StableTimer;
import cn.com.drabevia.adore.AdoreDisplay;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <b>Name</b>: TaskPackQueue
 * <p>
 * <b>Overview</b>:
 * This class represents the sequential task queue of a sole domain
 * panel. A loading task pack is queued before each task pack.
 * </p>
 */
public class TaskPackQueue {
	private static final Log logger = LogFactory.getLog(TaskPackQueue.class);

	private DomainPanel domainPanel;

	/**
	 * This is the phase that MAJOR packs join. It is reset to null each time the panel leaves
	 * idle, so the next pack builds a fresh phase.
	 */
	private LogicRealmTask majorBusyPhaseTask;

	/**
	 * Tail of the chain of phases, which each ALWAYS pack's own phase is hooked after.
	 */
	private LogicRealmTask lastBusyPhaseTask;

	/**
	 * Busy phases hooked here are held back until domainPanelBusy ends this task.
	 */
	private LogicRealmTask preparingPhaseTask;

	private Lock queueLock = new ReentrantLock();

	/**
	 * Newest pending UPDATABLE pack. A timer queues its pack only if that pack is still stored
	 * here, so a later pack supersedes an earlier one.
	 */
	private TaskPack updatableTaskPack;

	private TaskPack loadingTaskPack;

	/**
	 * @param domainPanel
	 *          domain panel
	 */
	public TaskPackQueue(DomainPanel domainPanel) {
		this.domainPanel = domainPanel;
		// One shared loading pack is offered ahead of each queued pack, and it needs no premised
		// focus.
		loadingTaskPack = new TaskPack(domainPanel, "loading") {
			@Override
			protected void performContent() {
				domainPanel.showLoading();
			}

			@Override
			protected String getPremisedFocusId() {
				return null;
			}
		};
	}

	/**
	 * @return task
	 */
	private LogicRealmTask createBusyPhaseTask() {
		BusyPhase busyPhase = new BusyPhase(domainPanel);
		return busyPhase.createControlTask();
	}

	private void createPreparingPhaseTask() {
		preparingPhaseTask = domainPanel.getTask().startSub(new Runnable() {
			@Override
			public void run() {
				domainPanelIdle();
			}
		});
	}

	private void domainPanelBusy() {
		// Ending this task lets the busy phases hooked to it proceed.
		preparingPhaseTask.end();
		if (logger.isDebugEnabled())
			logger.debug("End preparingPhaseTask start " + domainPanel.getSimpleName() + " State:" + domainPanel.getState());
	}

	private void domainPanelIdle() {
		if (logger.isDebugEnabled())
			logger.debug(domainPanel.getSimpleName() + " idle");
		domainPanel.getTask().suspend();
	}

	private void doQueueTaskPack(final TaskPack taskPack, QueueType queueType) {
		// 标记当前激活的面板
		domainPanel.getDomain().getHost().markActivePanel(domainPanel);

		// While the panel is busy, ALWAYS packs get through, and so do MAJOR packs during
		// preparing, while every other type is denied.
		if (!domainPanel.isIdle()) {
			boolean deny = true;
			switch (queueType) {
				case ALWAYS:// 始终执行
					deny = false;
					break;
				case MAJOR:
					if (domainPanel.isPreparing())// 准备中允许执行
						deny = false;
					break;
				default:
					break;
			}
			if (deny) {
				if (logger.isInfoEnabled()) {
					StringBuilder builder = new StringBuilder();
					builder.append("domainPanel ").append(domainPanel.getId()).append(",Task : [").append(taskPack.toString()).append("],[").append(taskPack.getName()).append("],queueType : [").append(queueType)
							.append("] deny");
					logger.info(builder.toString());
				}
				return;
			}
		} else {
			if (queueType == QueueType.UPDATABLE) {// 短时间频繁触发的任务，延时执行。
				updatableTaskPack = taskPack;
				// Example: if packs A and B arrive within 300 ms, A's timer finds B stored and
				// does nothing, and B's timer queues B as IDLE. That call goes back through
				// queueTaskPack, which locks again on the same thread through the reentrant lock.
				StableTimer.INSTANCE.timerRun(300L, new Runnable() {
					@Override
					public void run() {
						queueLock.lock();
						try {
							if (updatableTaskPack == taskPack) {
								updatableTaskPack = null;
								queueTaskPack(taskPack, QueueType.IDLE);
							}
						} finally {
							queueLock.unlock();
						}
					}
				});
				return;
			}
		}

		// Reached when the panel is idle with a non-UPDATABLE type, or busy with one of the types
		// allowed above.
		if (domainPanel.isIdle()) {
			if (logger.isDebugEnabled())
				logger.debug(domainPanel.getSimpleName() + " preparing");
			createPreparingPhaseTask();
			// Cleared so that the branch below builds a new major phase for this first pack.
			majorBusyPhaseTask = null;
			// 等待鼠标抬起再激活
			AdoreDisplay.getCurrent().asyncExec(new Runnable() {
				private int times = 0;

				@Override
				public void run() {
					// The runnable retries every 100 ms. For example, if the mouse stays down, it
					// runs at 0, 100, 200 and 300 ms, and on the fourth pass it forces the mouse
					// state up and ends preparing.
					if (GuiView.isMouseDown() && times < 3) {// 最多等待300ms，之后执行业务
						if (logger.isDebugEnabled())
							logger.debug("鼠标未抬起，100ms之后再验证[" + domainPanel.getId() + "]");

						times++;
						AdoreDisplay.getCurrent().timerExec(100, this);
						return;
					}
					if (times >= 3) {
						GuiView.changeStatu2MouseUp();
						logger.error("等待鼠标抬起超时");
					}
					if (logger.isDebugEnabled())
						logger.debug("execute TaskPack");

					queueLock.lock();
					try {
						// Held under queueLock so that ending the preparing task cannot interleave
						// with doQueueTaskPack.
						domainPanelBusy();
					} finally {
						queueLock.unlock();
					}
				}
			});
		}

		if (majorBusyPhaseTask == null) {
			if (logger.isDebugEnabled()) {
				logger.debug(new StringBuilder("domainPanel ").append(domainPanel.getId()).append(",Task : [").append(taskPack).append("],[").append(taskPack.getName()).append("],queueType : [").append(queueType)
						.append("],构建繁忙阶段任务").toString());
			}
			majorBusyPhaseTask = createBusyPhaseTask();
			// The new phase runs the loading pack, then any pending UPDATABLE pack, then this
			// pack. The pending pack is cleared so its timer will not queue it a second time.
			majorBusyPhaseTask.get(BusyPhase.class).offer(loadingTaskPack);
			if (updatableTaskPack != null) {
				majorBusyPhaseTask.get(BusyPhase.class).offer(updatableTaskPack);
				updatableTaskPack = null;
			}
			majorBusyPhaseTask.get(BusyPhase.class).offer(taskPack);
			// The major phase is also recorded as the tail, so a later ALWAYS pack chains after
			// it.
			preparingPhaseTask.hook(majorBusyPhaseTask);
			lastBusyPhaseTask = majorBusyPhaseTask;
		} else if (queueType == QueueType.MAJOR) {// 关联业务
			if (logger.isDebugEnabled()) {
				StringBuilder builder = new StringBuilder();
				builder.append("domainPanel ").append(domainPanel.getId()).append(",Task : [").append(taskPack.toString()).append("],[").append(taskPack.getName()).append("],queueType : [").append(queueType)
						.append("] add");
				logger.debug(builder.toString());
			}
			// Each MAJOR pack joins the existing major phase behind another loading pack.
			majorBusyPhaseTask.get(BusyPhase.class).offer(loadingTaskPack);
			majorBusyPhaseTask.get(BusyPhase.class).offer(taskPack);
		} else if (queueType == QueueType.ALWAYS) {// 始终执行
			if (logger.isDebugEnabled()) {
				StringBuilder builder = new StringBuilder();
				builder.append("domainPanel ").append(domainPanel.getId()).append(",Task : [").append(taskPack.toString()).append("],[").append(taskPack.getName()).append("],queueType : [").append(queueType)
						.append("] add");
				logger.debug(builder.toString());
			}
			LogicRealmTask newBusyPhaseTask = createBusyPhaseTask();
			newBusyPhaseTask.get(BusyPhase.class).offer(loadingTaskPack);
			newBusyPhaseTask.get(BusyPhase.class).offer(taskPack);
			if (lastBusyPhaseTask.isEnded() && !domainPanel.getTask().getRealm().isCurrent()) {
				// The last phase already ended, so hooking would never run; off the realm's thread
				// the panel goes idle meanwhile, and requeueing builds a new phase through the idle
				// path. newBusyPhaseTask is dropped.
				doQueueTaskPack(taskPack, queueType);
			} else if (lastBusyPhaseTask.isEnded()) {
				// On the realm's own thread the state cannot change while this runs, so a fresh
				// preparing phase is started and ended at once so that newBusyPhaseTask runs.
				createPreparingPhaseTask();
				preparingPhaseTask.hook(newBusyPhaseTask);
				lastBusyPhaseTask = newBusyPhaseTask;
				domainPanelBusy();
			} else {
				// The last phase is still running, so the new phase is chained after it and
				// becomes the new tail.
				lastBusyPhaseTask.hook(newBusyPhaseTask);
				lastBusyPhaseTask = newBusyPhaseTask;
			}
		} else {
			logger.error(new StringBuilder("QueueType Unsupported:").append(queueType).toString());
		}
	}

	/**
	 * @param taskPack
	 *          the task pack object
	 * @param queueType
	 *          queue type of this mission, see {@link QueueType}
	 */
	public void queueTaskPack(final TaskPack taskPack, QueueType queueType) {
		// An ended panel accepts no packs, including those from pending UPDATABLE timers.
		if (domainPanel.isEnded()) {
			return;
		}

		queueLock.lock();
		try {
			doQueueTaskPack(taskPack, queueType);
		} finally {
			queueLock.unlock();
		}
	}

	public LogicRealmTask getMajorBusyPhaseTask() {
		return majorBusyPhaseTask;
	}

}
