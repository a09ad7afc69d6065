/*
 * Runs a DomainPanel's queued TaskPacks and follow-up steps as a chain of LogicRealmTask
 * sub-tasks, then refreshes the panel and reports any error. createControlTask builds a task whose
 * body, performControl, hooks the shared content runnable under a sub-head whose own runnable is
 * performControlFinal. Each pass of performContent schedules at most one step (the next queued
 * pack, a pending focus move, or a data rule check) under a new sub started with the content
 * runnable again, so the passes continue until none applies. Errors reach the content task through
 * fail(), and performControlFinal reads them back as its Throwable local.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.task;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.PanelMessageBox;
import cn.com.drabevia.ab.a4.client.gui.adore.rule.DataRuleChecker;
import cn.com.drabevia.ab.a5.runtime.engine.process.ExitAndOpenTradeException;
import cn.com.drabevia.ab.a5.runtime.engine.process.ExitEventException;
import cn.com.drabevia.ab.a5.runtime.engine.process.ExitTradeException;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessInstanceThread;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.process.ProcessException;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.IExceptionHandler;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.adore.AdoreDisplay;

import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import log.cn.com.agree.ab.a4.pub.FlowLog;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BusyPhase {
	private static final Log logger = LogFactory.getLog(BusyPhase.class);
	private DomainPanel domainPanel;
	/**
	 * Plain LinkedList with no locking; offer appends and performContent takes one pack per pass
	 * in FIFO order.
	 */
	private Queue<TaskPack> taskPackQueue = new LinkedList<TaskPack>();
	/**
	 * Assigned only in performControl, so abort and fail need that step to have run first.
	 */
	private LogicRealmTask contentTask;
	private boolean triedToFocus = false;
	/**
	 * One runnable instance is reused for every pass; toString gives the task a readable name.
	 */
	private Runnable contentLogic = new Runnable() {
		public void run() {
			BusyPhase.this.performContent();
		}

		@Override
		public String toString() {
			return "BusyPhase_content";
		}
	};

	public BusyPhase(DomainPanel domainPanel) {
		this.domainPanel = domainPanel;
	}

	public void abort() {
		contentTask.end();
	}

	public LogicRealmTask createControlTask() {
		LogicRealmTask controlTask = new LogicRealmTask(domainPanel.getTask().getRealm(), "BusyPhase", new Runnable() {
			public void run() {
				BusyPhase.this.performControl();
			}
		});
		controlTask.getRealm().get(ProcessInstanceThread.class).resetLogicletNum();
		// Stores this instance on the task so performContent can find it through
		// LogicRealmTask.getCurrent().
		controlTask.set(BusyPhase.class, this);
		return controlTask;
	}

	/**
	 * Runs after all content steps: enabled state, focus, then loading removal; batch composites
	 * also get flushed and refreshed on the display thread, with syncExec waiting for that to
	 * finish.
	 */
	private void domainPanelUpdate() {
		logger.debug(new StringBuilder().append(this.domainPanel.getSimpleName()).append(" update").toString());
		this.domainPanel.updateUIEnabled();
		this.domainPanel.updateViewFocus();
		this.domainPanel.destroyLoading();
		if (this.domainPanel.getPanelComposite().isBatch()) {
			AdoreDisplay.getCurrent().syncExec(new Runnable() {
				public void run() {
					BusyPhase.this.domainPanel.getPanelComposite().flush();
					BusyPhase.this.domainPanel.getPanelComposite().refresh();
				}
			});
		}
	}

	public void fail(Throwable throwable) {
		this.contentTask.end(throwable);
	}

	public LogicRealmTask getContentTask() {
		return this.contentTask;
	}

	public boolean isTriedToFocus() {
		return this.triedToFocus;
	}

	public boolean offer(TaskPack taskPack) {
		return this.taskPackQueue.offer(taskPack);
	}

	private void performContent() {
		// Reads the queue through the instance stored on the current task by createControlTask,
		// not through this.
		BusyPhase busyPhase = LogicRealmTask.getCurrent().get(BusyPhase.class);
		TaskPack taskPack = busyPhase.poll();
		if (taskPack != null) {
			LogicRealmTask subHead = LogicRealmTask.getCurrent().startSub(this.contentLogic);
			subHead.hook(taskPack.rootTask());
			return;
		}

		// A pending focus differs from the actual one, for example focusing "b" while "a" is
		// focused, so a PointedFocusTaskPack moves focus to "b" first; an equal or null focusing
		// id falls through to the rule check.
		if ((this.domainPanel.getFocusingId() != null) && (!this.domainPanel.getFocusingId().equals(this.domainPanel.getFocusedId()))) {

			LogicRealmTask subHead = LogicRealmTask.getCurrent().startSub(this.contentLogic);
			subHead.hook(new PointedFocusTaskPack(this.domainPanel, this.domainPanel.getFocusingId()).rootTask());
			return;
		}

		DataRuleChecker drc = this.domainPanel.getTask().get(DataRuleChecker.class);
		// The rule check runs only once the queue is empty and focus has settled; if nothing is
		// focused or no check is needed, the method adds no sub and the final step follows.
		if (this.domainPanel.getFocusedId() != null) {
			List<String> readyADEList = this.domainPanel.listReadyADENames(this.domainPanel.getFocusedId(), false);
			if (drc.needCheck(readyADEList)) {
				LogicRealmTask subHead = LogicRealmTask.getCurrent().startSub(this.contentLogic);
				// Both a handler exception and a result carrying a throwable go to fail, which
				// ends the content task with that error; a result without a throwable changes
				// nothing.
				LogicRealmTask sub = drc.createCheckTask(readyADEList,
						new Callback<ProcessResult>(new IExceptionHandler() {
							public void handleException(Throwable t) {
								BusyPhase.this.fail(t);
							}

						}) {
							public void call(ProcessResult t) {
								if (t.getThrowable() != null) {
									BusyPhase.this.fail(t.getThrowable());
								}
							}
						});
				subHead.hook(sub);
				return;
			}
		}
	}

	private void performControl() {
		LogicRealmTask subHead = LogicRealmTask.getCurrent().startSub(new Runnable() {
			public void run() {
				BusyPhase.this.performControlFinal();
			}
		});
		// Keeps the hooked content task so later steps can end it and read its Throwable local.
		this.contentTask = subHead.hook(this.contentLogic);
	}

	private void performControlFinal() {
		// The panel is refreshed before the error handling, whether or not an error occurred.
		domainPanelUpdate();
		Throwable error = this.contentTask.getLocal(Throwable.class);
		if (error != null) {
			String errorMessage = null;
			// Errors whose message contains that code get a shortened message for the dialog and
			// the full message in the log; exit-trade exceptions are logged only at info level.
			if (error.getMessage() != null && error.getMessage().contains("Error Code：5001")) {
				errorMessage = new StringBuilder().append("[执行服务端流程异常]:\n")
						.append(getSimpleException(error.getMessage())).toString();
				FlowLog.error(new StringBuilder().append("[执行服务端流程异常]:\n").append(error.getMessage()).toString());
			} else if ((!(error instanceof ExitTradeException)) && (!(error instanceof ExitAndOpenTradeException))) {
				FlowLog.error("[执行客户端流程异常]:\n", error);
			} else {
				FlowLog.info(new StringBuilder().append("[中止流程By").append(error.getClass().getSimpleName()).append("]")
						.toString());
			}

			// Both exit-trade exceptions end the panel's own task. ExitEventException is neither
			// shown nor cleared; other errors get a dialog only for ProcessException or
			// FileNotFoundException.
			if ((error instanceof ExitAndOpenTradeException) || ((error instanceof ExitTradeException))) {
				this.domainPanel.getTask().end(error);
			} else if (!(error instanceof ExitEventException)) {
				if (error != null) {
					if ((error instanceof ProcessException)) {
						ProcessException pe = (ProcessException) error;
						if (errorMessage == null) {
							errorMessage = exceptionToStr("[执行客户端流程异常]:\n", pe);
						}
						displayErrorDialog("", errorMessage);
					} else if ((error instanceof FileNotFoundException)) {
						displayErrorDialog(error.getMessage(), "");
					}
				}
				// Clears the stored error once it has been handled, so a later read of this local
				// no longer finds it.
				this.contentTask.set(Throwable.class, null);
			}
		}
	}

	private void displayErrorDialog(final String message, final String detailInfo) {
		// syncExec runs the box on the display thread and waits until the runnable returns; the
		// single button's callback restores view focus.
		AdoreDisplay.getCurrent().syncExec(new Runnable() {
			public void run() {
				PanelMessageBox.openBox(BusyPhase.this.domainPanel, 0, "error",
						new StringBuilder().append(message).append("\n").append(detailInfo).toString(),
						new String[] { "确定" }, new Callback<Integer>(IExceptionHandler.DEFAULT) {
							public void call(Integer t) {
								BusyPhase.this.domainPanel.updateViewFocus();
							}
						});
			}
		});
	}

	public TaskPack poll() {
		return this.taskPackQueue.poll();
	}

	public void setTriedToFocus(boolean triedToFocus) {
		this.triedToFocus = triedToFocus;
	}

	private String exceptionToStr(Object message, Throwable t) {
		// Builds the message followed by the full stack trace, then shortens it with
		// getSimpleException.
		StringBuffer buf = new StringBuffer();
		buf.append(String.valueOf(message));
		if (t != null)
			try (StringWriter sw = new StringWriter(); PrintWriter pw = new PrintWriter(sw)) {
				t.printStackTrace(pw);
				buf.append(sw.toString());
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
		return getSimpleException(buf.toString());
	}

	// Cuts the trace after the first "Caused by:" and appends the line that follows it.
	private String getSimpleException(String stack) {
		if (stack.contains("Caused by:")) {
			String[] arr = stack.split("\n");
			String exception = "";
			for (int i = 0; i < arr.length; i++) {
				if (arr[i].contains("Caused by:")) {
					exception = (i + 1 < arr.length) ? arr[(i + 1)] : "";
					break;
				}
			}
			// Adding 12 keeps "Caused by:" (10 characters) plus the two characters after it. For
			// "a\nCaused by: X\n  at y", this gives "a\nCaused by: X" followed by "  at y". If the
			// marker is on the last line, nothing is appended.
			return stack.substring(0, Math.min(stack.length(), stack.indexOf("Caused by:") + 12)) + exception;
		}
		return stack;
	}

	public List<TaskPack> getTaskPackQueue() {
		// Returns a copy, so callers can read the pending packs without changing the queue; if
		// copying throws, the error is logged and the list may be partial.
		List<TaskPack> list = new ArrayList<TaskPack>();
		try {
			list.addAll(this.taskPackQueue);
		} catch (Exception e) {
			logger.error("copy BusyPhase TaskPackQueue error:" + e.getMessage());
		}
		return list;
	}
}
