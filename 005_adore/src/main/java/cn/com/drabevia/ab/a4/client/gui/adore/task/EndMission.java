/*
 * Ends a DomainPanel under a given end name, then either closes the panel or adjusts its enabled
 * state, and always reports "success" to the callback. Unlike DummyMission, it may run during
 * exit.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.task;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

public class EndMission extends IMission.STUB {
	public static final String ENDTYPE_CANCEL_AND_CLOSE = "Close";
	public static final Object ENDTYPE_CHECK_AND_CLOSE = "CheckClose";
	private DomainPanel domainPanel;
	private String endName;
	private String requisiteId;
	private String endType;

	public EndMission(DomainPanel domainPanel, String endName, String endType) {
		this.domainPanel = domainPanel;
		this.endName = endName;
		this.endType = endType;
	}

	public String getEndType() {
		return this.endType;
	}

	public void setEndType(String endType) {
		this.endType = endType;
	}

	public boolean canExecuteDuringExit() {
		return true;
	}

	public void execute(Callback<ProcessResult> callback) {
		this.domainPanel.end(this.endName);
		// The constants are the receivers of equals, so a null end type takes the else branch.
		if ((ENDTYPE_CANCEL_AND_CLOSE.equals(this.endType)) || (ENDTYPE_CHECK_AND_CLOSE.equals(this.endType))) {
			this.domainPanel.getDomain().closeDomainPanel(this.domainPanel.getTargetId());
		} else {
			// Forces the panel disabled only when it does not report needing its enabled state.
			if (!this.domainPanel.isNeedenablestate()) {
				this.domainPanel.forceEnabledState(false);
			}
		}

		// Success is reported even after the panel was closed.
		callback.call(new ProcessResult("success"));
	}

	public DomainPanel getDomainPanel() {
		return this.domainPanel;
	}

	public String getEndName() {
		return this.endName;
	}

	public String getRequisiteFocusId() {
		return this.requisiteId == null ? null : this.requisiteId;
	}

	public void setGreedyControllerId(String id) {

	}

	public IMission putArg(String argKey, Object argValue) {
		return this;
	}

	public void setRequisiteFocusId(String id) {
		this.requisiteId = id;
	}
}
