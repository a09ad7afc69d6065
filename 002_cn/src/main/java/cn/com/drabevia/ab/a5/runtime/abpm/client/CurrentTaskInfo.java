package cn.com.drabevia.ab.a5.runtime.abpm.client;

/** Response bean of queryCurrentTaskInfo: the current task of a process instance. */
public class CurrentTaskInfo {

	private String currentTaskId;
	private String currentTaskKey;

	public String getCurrentTaskId() {
		return currentTaskId;
	}

	public void setCurrentTaskId(String currentTaskId) {
		this.currentTaskId = currentTaskId;
	}

	public String getCurrentTaskKey() {
		return currentTaskKey;
	}

	public void setCurrentTaskKey(String currentTaskKey) {
		this.currentTaskKey = currentTaskKey;
	}
}
