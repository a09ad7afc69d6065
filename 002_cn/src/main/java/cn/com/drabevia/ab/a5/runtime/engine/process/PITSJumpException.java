package cn.com.drabevia.ab.a5.runtime.engine.process;

import cn.com.drabevia.ab.a5.runtime.realm.ProcessControlException;

/** Flow control: the segment goes on from the given node (the current one when empty). */
public class PITSJumpException extends ProcessControlException {

	private static final long serialVersionUID = 1L;

	private final String nodeId;

	public PITSJumpException(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getNodeId() {
		return nodeId;
	}
}
