/*
 * Serializable, mutable record of one frame in a process call chain: process path, component name
 * and node ID. It offers the short process name and a readable one-line form for trace output.
 */
package cn.com.drabevia.ab.a5.runtime.realm.process;

import java.io.Serializable;

/**
 * 流程堆栈
 * 
 */

public final class ProcessStackTraceElement implements Serializable {
	private static final long serialVersionUID = -2943946346184984799L;
	private String processPath;
	private String componentName;
	private String nodeID;

	public ProcessStackTraceElement(String processPath, String componentName, String nodeID) {
		this.processPath = processPath;
		this.componentName = componentName;
		this.nodeID = nodeID;
	}

	public String getSimpleName() {
		// Returns the text after the last '/', e.g. "a/b/Main" gives "Main"; with no slash
		// lastIndexOf is -1, so the whole path comes back. A null path throws
		// NullPointerException.
		return processPath.substring(processPath.lastIndexOf('/') + 1);
	}

	@Override
	public String toString() {
		// Gives e.g. "a/b/Main(nodeID: n1, componentName: c1)"; a null field prints as "null".
		return new StringBuilder().append(getProcessPath()).append("(nodeID: ").append(nodeID)
				.append(", componentName: ").append(componentName).append(")").toString();
	}

	/**
	 * 得到processPath 的值
	 */
	public String getProcessPath() {
		return processPath;
	}

	/**
	 * 设置processPath 的值
	 */
	public void setProcessPath(String processPath) {
		this.processPath = processPath;
	}

	/**
	 * 得到componentName 的值
	 */
	public String getComponentName() {
		return componentName;
	}

	/**
	 * 设置componentName 的值
	 */
	public void setComponentName(String componentName) {
		this.componentName = componentName;
	}

	/**
	 * 得到nodeID 的值
	 */
	public String getNodeID() {
		return nodeID;
	}

	/**
	 * 设置nodeID 的值
	 */
	public void setNodeID(String nodeID) {
		this.nodeID = nodeID;
	}

}
