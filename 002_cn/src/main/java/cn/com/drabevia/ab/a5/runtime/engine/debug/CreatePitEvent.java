package cn.com.drabevia.ab.a5.runtime.engine.debug;

import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessInstanceThread;

/** The "create" event of a process instance thread. */
public class CreatePitEvent implements IProcessInstanceThreadEvent {

	private final ProcessInstanceThread pit;

	public CreatePitEvent(ProcessInstanceThread pit) {
		this.pit = pit;
	}

	@Override
	public String getEvent() {
		return "create";
	}

	@Override
	public ProcessInstanceThread getPit() {
		return pit;
	}
}
