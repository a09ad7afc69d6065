package cn.com.drabevia.ab.a5.runtime.engine.debug;

import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessInstanceThread;

/** A debug event of one process instance thread: "create" or "destroy". */
public interface IProcessInstanceThreadEvent {

	String getEvent();

	ProcessInstanceThread getPit();
}
