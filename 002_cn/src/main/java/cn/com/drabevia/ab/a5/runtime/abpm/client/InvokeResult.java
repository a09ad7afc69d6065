/*
 * Holds the JSON result returned by AbpmClient's start, continue, jump, stop, reset and
 * queryCurrentTask calls, filled in by fastjson through the setters by property name. It carries
 * status text (resultCode, resultMessage, resultDetail), identifiers for the process definition,
 * the instance and the current task, and lists describing the path taken, the steps, the forms and
 * the future steps. It has no logic: every getter returns exactly what was stored, lists included,
 * so a caller who edits a returned list edits this object.
 */
package cn.com.drabevia.ab.a5.runtime.abpm.client;

import java.util.List;
import java.util.Map;

public class InvokeResult{
	private String businessKey;
	private String definitionCaption;
	private String definitionKey;
	/**
	 * Primitive, so a response without this key reads as false rather than null.
	 */
	private boolean ended;
	/**
	 * Null, not empty, when the response has no such key; the same holds for every list field in
	 * this class.
	 */
	private List<String> pathTaskKeyList;
	private List<String> pathTaskNameList;
	/**
	 * The client never checks this, so callers must judge success from it and from resultMessage
	 * themselves.
	 */
	private String resultCode;
	private String resultDetail;
	private String resultMessage;
	/**
	 * Carries the same name as the parameter that queryCurrentTaskInfo sends.
	 */
	private String rootProcessInstanceId;
	private String taskExecutionId;
	private String taskId;
	private String taskKey;
	private String taskName;
	private String taskProcessInstanceId;
	/** The task's own key in the process ("definition:task"), which keys the engine's history of steps. */
	private String taskBpmnProcessDefintionKey;
	private String activity;
	/**
	 * Each entry is a string-to-string map whose keys come from the response and are not fixed by
	 * this class.
	 */
	private List<Map<String, String>> stepList;
	private List<Map<String, String>> formInfoList;//表单信息
	private List<Map<String, String>> futureStepInfoList;//将来步骤信息
	
	public List<Map<String, String>> getStepList() {
		return stepList;
	}

	public void setStepList(List<Map<String, String>> stepList) {
		this.stepList = stepList;
	}

	public String getActivity() {
		return activity;
	}
	
	public void setActivity(String activity) {
		this.activity = activity;
	}
	public String getBusinessKey() {
		return businessKey;
	}
	public String getDefinitionCaption() {
		return definitionCaption;
	}
	public String getDefinitionKey() {
		return definitionKey;
	}
	public List<String> getPathTaskKeyList() {
		return pathTaskKeyList;
	}
	public List<String> getPathTaskNameList() {
		return pathTaskNameList;
	}
	public String getResultCode() {
		return resultCode;
	}
	public String getResultDetail() {
		return resultDetail;
	}
	public String getResultMessage() {
		return resultMessage;
	}
	public String getRootProcessInstanceId() {
		return rootProcessInstanceId;
	}
	public String getTaskExecutionId() {
		return taskExecutionId;
	}
	public String getTaskId() {
		return taskId;
	}
	public String getTaskKey() {
		return taskKey;
	}
	public String getTaskName() {
		return taskName;
	}
	public String getTaskProcessInstanceId() {
		return taskProcessInstanceId;
	}
	public boolean isEnded() {
		return ended;
	}
	public void setBusinessKey(String businessKey) {
		this.businessKey = businessKey;
	}
	public void setDefinitionCaption(String definitionCaption) {
		this.definitionCaption = definitionCaption;
	}
	public void setDefinitionKey(String definitionKey) {
		this.definitionKey = definitionKey;
	}
	public void setEnded(boolean ended) {
		this.ended = ended;
	}
	public void setPathTaskKeyList(List<String> pathTaskKeyList) {
		this.pathTaskKeyList = pathTaskKeyList;
	}
	public void setPathTaskNameList(List<String> pathTaskNameList) {
		this.pathTaskNameList = pathTaskNameList;
	}
	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}
	public void setResultDetail(String resultDetail) {
		this.resultDetail = resultDetail;
	}
	public void setResultMessage(String resultMessage) {
		this.resultMessage = resultMessage;
	}
	public void setRootProcessInstanceId(String rootProcessInstanceId) {
		this.rootProcessInstanceId = rootProcessInstanceId;
	}
	public void setTaskExecutionId(String taskExecutionId) {
		this.taskExecutionId = taskExecutionId;
	}
	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}
	public void setTaskKey(String taskKey) {
		this.taskKey = taskKey;
	}
	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}
	public void setTaskProcessInstanceId(String taskProcessInstanceId) {
		this.taskProcessInstanceId = taskProcessInstanceId;
	}
	/**
	 * fastjson derives the JSON key from this getter and setter pair, so renaming them changes
	 * which response key binds to the field.
	 */
	public String getTaskBpmnProcessDefintionKey() {
		return taskBpmnProcessDefintionKey;
	}
	public void setTaskBpmnProcessDefintionKey(String taskBpmnProcessDefintionKey) {
		this.taskBpmnProcessDefintionKey = taskBpmnProcessDefintionKey;
	}

	public List<Map<String, String>> getFutureStepInfoList() {
		return futureStepInfoList;
	}

	public void setFutureStepInfoList(List<Map<String, String>> futureStepInfoList) {
		this.futureStepInfoList = futureStepInfoList;
	}

	public List<Map<String, String>> getFormInfoList() {
		return formInfoList;
	}

	public void setFormInfoList(List<Map<String, String>> formInfoList) {
		this.formInfoList = formInfoList;
	}
}
