package cn.com.drabevia.ab.a5.runtime.engine.debug;

import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessInstanceThread;

/** The "destroy" event of a process instance thread. */
public class DestoryPitEvent implements IProcessInstanceThreadEvent {

	private final ProcessInstanceThread pit;

	public DestoryPitEvent(ProcessInstanceThread pit) {
		this.pit = pit;
	}

	@Override
	public String getEvent() {
		return "destroy";
	}

	@Override
	public ProcessInstanceThread getPit() {
		return pit;
	}
}
