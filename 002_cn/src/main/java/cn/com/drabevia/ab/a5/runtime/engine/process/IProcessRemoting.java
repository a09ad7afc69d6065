package cn.com.drabevia.ab.a5.runtime.engine.process;

/** Runs a segment elsewhere when its definition cannot run here. */
public interface IProcessRemoting {

	void launch(ProcessInstanceThreadSegment pits);
}
