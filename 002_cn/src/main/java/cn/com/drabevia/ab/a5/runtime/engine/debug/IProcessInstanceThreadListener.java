package cn.com.drabevia.ab.a5.runtime.engine.debug;

/** Receives the debug events of process instance threads. */
public interface IProcessInstanceThreadListener {

	void handle(IProcessInstanceThreadEvent event);
}
