/*
 * Stands in as a mission that does no work: execute reports "success" at once, arguments and the
 * greedy controller id are ignored, and only the requisite focus id is kept. It is not allowed to
 * run during exit.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.task;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

public class DummyMission extends IMission.STUB {
	private DomainPanel domainPanel;
	private String requisiteFocusId;

	public DummyMission(DomainPanel domainPanel) {
		this.domainPanel = domainPanel;
	}

	public boolean canExecuteDuringExit() {
		return false;
	}

	public final void execute(Callback<ProcessResult> callback) {
		callback.call(new ProcessResult("success"));
	}

	public DomainPanel getDomainPanel() {
		return this.domainPanel;
	}

	public String getRequisiteFocusId() {
		return this.requisiteFocusId;
	}

	public final IMission putArg(String argKey, Object argValue) {
		return this;
	}

	public void setGreedyControllerId(String greedyControllerId) {
	}

	public void setRequisiteFocusId(String requisiteFocusId) {
		this.requisiteFocusId = requisiteFocusId;
	}
}
