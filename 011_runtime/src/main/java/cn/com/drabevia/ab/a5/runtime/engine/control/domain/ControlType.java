package cn.com.drabevia.ab.a5.runtime.engine.control.domain;

/** When a function control runs: before or after the controlled node (as ControlBus runs them). */
public enum ControlType {
	BEFORE, AFTER
}
