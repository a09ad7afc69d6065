package cn.com.drabevia.ab.a4.client.gui.adore.task;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;

/**
 * <b>Name</b>: TaskPack
 * <p>
 * <b>Overview</b>:
 * A pack of tasks queued on a domain panel.
 * </p>
 */
public abstract class TaskPack {
	private DomainPanel domainPanel;

	private String name;

	/**
	 * @param domainPanel
	 *          owner domain panel
	 * @param name
	 *          name
	 */
	public TaskPack(DomainPanel domainPanel, String name) {
		this.domainPanel = domainPanel;
		this.name = name;
	}

	/**
	 * @return
	 *         默认false，表示退出过程中是否允许执行此任务。
	 */
	protected boolean canExecuteDuringExit() {
		return false;
	}

	/**
	 * <b>Overview</b>:
	 * Fail the current busy phase.
	 * 
	 * @param throwable
	 *          reason
	 * @see DomainPanel#getTask()
	 */
	protected void fail(Throwable throwable) {
		getFlag().fail(throwable);
	}

	/**
	 * <b>Overview</b>:
	 * Abort the current busy phase.
	 * 
	 * @see DomainPanel#getTask()
	 */
	protected void abort() {
		getFlag().abort();
	}

	protected DomainPanel getDomainPanel() {
		return domainPanel;
	}

	/**
	 * @return BusyPhase
	 * @see LogicRealmTask
	 */
	protected BusyPhase getFlag() {
		// The busy phase is read from the currently running realm task, so this only works from
		// inside a task of that phase.
		return LogicRealmTask.getCurrent().get(BusyPhase.class);
	}

	protected String getName() {
		return name;
	}

	/**
	 * 设置此TaskPack执行所需要的焦点id。
	 * 
	 * @return focus id or null.
	 */
	protected abstract String getPremisedFocusId();

	/**
	 * <b>Overview</b>:
	 * The main content to be executed when this task takes place.
	 * You may mark this task pack as abnormal by {@link #fail(Throwable)}
	 * when it fails to complete the desired purpose.
	 * 
	 * @see DomainPanel#getTask()
	 */
	protected abstract void performContent();

	protected void performFocusCheck() {
		final String premisedFocusId = getPremisedFocusId();

		// "CONTENT" is never enforced as a focus precondition, and neither is an id that already
		// has focus.
		if (premisedFocusId != null && !premisedFocusId.equals(domainPanel.getFocusedId()) && !premisedFocusId.equals("CONTENT")) {
			// Only one automatic focus attempt per busy phase; a second unmet precondition fails
			// instead of looping.
			if (getFlag().isTriedToFocus()) {
				fail(new Exception("无法将焦点移动到:" + premisedFocusId));
				return;
			} else
				getFlag().setTriedToFocus(true);

			// This runs after the hooked PointedFocusTaskPack and fails if focus still did not
			// land on the premised id.
			final LogicRealmTask sub = LogicRealmTask.getCurrent().startSub(new Runnable() {
				@Override
				public void run() {
					if (!premisedFocusId.equals(domainPanel.getFocusedId())) {
						fail(new Exception("焦点未能移动到 " + premisedFocusId));
					}
				}
			});

			PointedFocusTaskPack autoFocus = new PointedFocusTaskPack(domainPanel, premisedFocusId);
			LogicRealmTask child = autoFocus.rootTask();
			sub.hook(child);

		}
	}

	/**
	 * Execute the main body of the task.
	 */
	protected void performRoot() {
		// The end("success") Runnable runs after the hooked chain, so the focus check always comes
		// before the content.
		LogicRealmTask busyRoot = LogicRealmTask.getCurrent().startSub(new Runnable() {
			@Override
			public void run() {
				LogicRealmTask.getCurrent().end("success");
			}
		});

		LogicRealmTask child = busyRoot.hook(new Runnable() {
			@Override
			public void run() {
				performFocusCheck();
			}
		});
		child.setName("CheckRequisiteFocusId");

		child = child.hook(new Runnable() {
			@Override
			public void run() {
				performContent();
			}
		});
		child.setName("ContentOf_" + getName());
	}

	/**
	 * @return task
	 */
	public LogicRealmTask rootTask() {
		LogicRealmTask mainTask = new LogicRealmTask(domainPanel.getTask().getRealm(), name, new Runnable() {
			@Override
			public void run() {
				performRoot();
			}
		});
		// Registers this pack on the task under its runtime class, so later lookups by that class
		// find it.
		mainTask.set(getClass(), this);
		return mainTask;
	}

	protected void setName(String name) {
		this.name = name;
	}
}
