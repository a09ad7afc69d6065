/*
 * Wraps the HTTP endpoints of a remote process service. Each operation has one variant that builds
 * a map of string parameters, sends it with Jsoup to baseUrl plus a fixed path, and parses the
 * response body with fastjson into InvokeResult, CurrentTaskInfo or ProcessTimeInfo. Shorter
 * overloads, and overloads that take a Map of variables, fill in nulls or serialize the map and
 * then delegate to that variant. The only state is baseUrl, set in the constructor, so calls need
 * no particular order and each one makes a single request. Network failures, and by Jsoup's
 * default any non-2xx status, surface as IOException, and the result codes inside a parsed body
 * are not checked here.
 */
package cn.com.drabevia.ab.a5.runtime.abpm.client;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

public class AbpmClient {

	/**
	 * Prefix for every endpoint, joined to paths such as "/startProcess" by plain concatenation,
	 * so a trailing slash here gives a doubled slash in the request URL.
	 */
	private String baseUrl;
	
	public AbpmClient(String baseUrl) {
		this.baseUrl = baseUrl;
	}
	
	public InvokeResult continueProcess(String taskId) throws IOException {
		
		// Passes a null businessKey, so neither businessKey nor variablesJson is sent.
		return continueProcess(taskId, null);
	}
	
	public InvokeResult continueProcess(String taskId, String businessKey) throws IOException {
		
		// The (String) cast picks the JSON-string overload; a bare null would match both the Map
		// and String three-argument overloads and would not compile.
		return continueProcess(taskId, businessKey, (String)null);
	}
	
	public InvokeResult continueProcess(String taskId, String businessKey, Map<String, Object> variables) throws IOException {
		
		// A null map stays null, so the variablesJson parameter is left out; otherwise fastjson
		// serializes it, e.g. a map holding amount=5 becomes {"amount":5}.
		return continueProcess(taskId, businessKey, variables == null ? null : new JSONObject(variables).toString());
	}
	
	public InvokeResult continueProcess(String taskId, String businessKey, String variablesJson) throws IOException {
		
		// Only taskId is put unconditionally, even when null; businessKey and variablesJson are
		// added only when non-null, so they are left out of the request rather than sent empty.
		Map<String, String> body = new HashMap<String, String>();
		body.put("taskId", taskId);
		
		if(businessKey != null)
			body.put("businessKey", businessKey);
		if(variablesJson != null)
			body.put("variablesJson", variablesJson);

		// PUT sends the map as form-encoded fields. ignoreContentType lets Jsoup return a JSON
		// body, which it would otherwise reject as a non-HTML type. No timeout is set here, so the
		// library default applies.
		Connection.Response response = Jsoup.connect(baseUrl + "/continueProcess")
                .ignoreContentType(true).method(Connection.Method.PUT)
                .data(body)
                .execute();
		// fastjson maps the body onto InvokeResult by property name, ignoring unknown keys and
		// leaving fields for missing keys at their Java defaults.
		return JSONObject.parseObject(response.body(), InvokeResult.class);
	}
	
	/**
	 * Works like the four-argument continueProcess, but also sends taskKey and stepKey, which are
	 * put even when null, to /continueProcessWithStep.
	 */
	public InvokeResult continueProcessWithStep(String taskId, String businessKey, String variablesJson, String taskKey, String stepKey) throws IOException {
		Map<String, String> body = new HashMap<String, String>();
		body.put("taskId", taskId);
		
		if(businessKey != null)
			body.put("businessKey", businessKey);
		if(variablesJson != null)
			body.put("variablesJson", variablesJson);
		body.put("taskKey", taskKey);
		body.put("stepKey", stepKey);

		Connection.Response response = Jsoup.connect(baseUrl + "/continueProcessWithStep")
                .ignoreContentType(true).method(Connection.Method.PUT)
                .data(body)
                .execute();
		return JSONObject.parseObject(response.body(), InvokeResult.class);
	}
	
	public InvokeResult jumpProcess(String taskId, String businessKey, String targetTaskKey, String reason) throws IOException {
		// The cast selects the JSON-string overload over the Map one, so no variablesJson is sent.
		return jumpProcess(taskId, businessKey, targetTaskKey, reason, (String)null);
	}
	
	public InvokeResult jumpProcess(String taskId, String businessKey, String targetTaskKey, String reason, Map<String, Object> variablesMap) throws IOException {
		return jumpProcess(taskId, businessKey, targetTaskKey, reason, variablesMap == null ? (String)null : new JSONObject(variablesMap).toString());
	}
	
	public InvokeResult jumpProcess(String taskId, String businessKey, String targetTaskKey, String reason, String variablesJson) throws IOException {
		Map<String, String> body = new HashMap<String, String>();
		body.put("taskId", taskId);
		
		if(businessKey != null)
			body.put("businessKey", businessKey);
		// targetTaskKey is always put; reason, like businessKey and variablesJson, is put only
		// when non-null.
		body.put("targetTaskKey", targetTaskKey);
		if(reason != null)
			body.put("reason", reason);
		if(variablesJson != null)
			body.put("variablesJson", variablesJson);


		// Jumps get a timeout of 5 * 60 * 1000 = 300000 ms (five minutes), longer than the library
		// default used by the continue, start and stop calls.
		Connection.Response response = Jsoup.connect(baseUrl + "/jumpProcess")
                .ignoreContentType(true).method(Connection.Method.PUT).timeout(5 * 60 * 1000)
                .data(body)
                .execute();
		return JSONObject.parseObject(response.body(), InvokeResult.class);
	}
	
	/**
	 * Combines jumpProcess with step data. taskKey is always sent, completedStepKeys only when
	 * non-null, and the same five-minute timeout applies.
	 */
	public InvokeResult jumpProcessWithStep(String taskId, String businessKey, String targetTaskKey, String reason, String variablesJson, 
			String taskKey, String completedStepKeys) throws IOException {
		Map<String, String> body = new HashMap<String, String>();
		body.put("taskId", taskId);
		
		if(businessKey != null)
			body.put("businessKey", businessKey);
		body.put("targetTaskKey", targetTaskKey);
		if(reason != null)
			body.put("reason", reason);
		if(variablesJson != null)
			body.put("variablesJson", variablesJson);
		body.put("taskKey", taskKey);
		if(completedStepKeys != null)
			body.put("completedStepKeys", completedStepKeys);

		Connection.Response response = Jsoup.connect(baseUrl + "/jumpProcessWithStep")
                .ignoreContentType(true).method(Connection.Method.PUT).timeout(5 * 60 * 1000)
                .data(body)                                                                                                   
                .execute();
		return JSONObject.parseObject(response.body(), InvokeResult.class);
	}
	
	public InvokeResult startProcess(String definitionKey) throws IOException {
		
		// Sends only definitionKey; businessKey and variablesJson are both left out.
		return startProcess(definitionKey, null);
	}
	
	public InvokeResult startProcess(String definitionKey, String businessKey) throws IOException {
		
		return startProcess(definitionKey, businessKey, (String)null);
	}
	
	public InvokeResult startProcess(String definitionKey, String businessKey, Map<String, Object> variables) throws IOException {
		
		return startProcess(definitionKey, businessKey, variables == null ? null : new JSONObject(variables).toString());
	}
	
	/**
	 * Keyed by definitionKey rather than taskId, and sent as POST, unlike the PUT used to
	 * continue, jump or stop.
	 */
	public InvokeResult startProcess(String definitionKey, String businessKey, String variablesJson) throws IOException {

		Map<String, String> body = new HashMap<String, String>();
		body.put("definitionKey", definitionKey);
		
		if(businessKey != null)
			body.put("businessKey", businessKey);
		if(variablesJson != null)
			body.put("variablesJson", variablesJson);

		Connection.Response response = Jsoup.connect(baseUrl + "/startProcess")
                .ignoreContentType(true).method(Connection.Method.POST)
                .data(body)
                .execute();
		return JSONObject.parseObject(response.body(), InvokeResult.class);
	}
	
	/**
	 * Takes the same parameters, with the same null handling, as the JSON-string startProcess, but
	 * posts them to /startProcessWithStep; this operation has no Map overload.
	 */
	public InvokeResult startProcessWithStep(String definitionKey, String businessKey, String variablesJson) throws IOException {

		Map<String, String> body = new HashMap<String, String>();
		body.put("definitionKey", definitionKey);
		
		if(businessKey != null)
			body.put("businessKey", businessKey);
		if(variablesJson != null)
			body.put("variablesJson", variablesJson);

		Connection.Response response = Jsoup.connect(baseUrl + "/startProcessWithStep")
                .ignoreContentType(true).method(Connection.Method.POST)
                .data(body)
                .execute();
		return JSONObject.parseObject(response.body(), InvokeResult.class);
	}
	
	public InvokeResult stopProcess(String taskId, String businessKey, String reason) throws IOException {
		
		return stopProcess(taskId, businessKey, reason, (String)null);
	}
	
	public InvokeResult stopProcess(String taskId, String businessKey, String reason, Map<String, Object> variablesMap) throws IOException {
		
		return stopProcess(taskId, businessKey, reason, variablesMap == null ? (String)null : new JSONObject(variablesMap).toString());
	}
	
	/**
	 * taskId is always sent; reason, businessKey and variablesJson are sent only when non-null.
	 */
	public InvokeResult stopProcess(String taskId, String businessKey, String reason, String variablesJson) throws IOException {
		Map<String, String> body = new HashMap<String, String>();
		body.put("taskId", taskId);
		
		if(businessKey != null)
			body.put("businessKey", businessKey);
		if(reason != null)
			body.put("reason", reason);
		if(variablesJson!=null)
			body.put("variablesJson", variablesJson);
		Connection.Response response = Jsoup.connect(baseUrl + "/stopProcess")
                .ignoreContentType(true).method(Connection.Method.PUT)
                .data(body)
                .execute();
		InvokeResult ir = JSONObject.parseObject(response.body(), InvokeResult.class);
		return ir;
	}
	
	/**
	 * Sends the same fields as stopProcess plus taskKey and stepKey, both put even when null, to
	 * the /stopProcess path.
	 */
	public InvokeResult stopProcessWithStep(String taskId, String businessKey, String reason, String variablesJson, String taskKey, String stepKey) throws IOException {
		Map<String, String> body = new HashMap<String, String>();
		body.put("taskId", taskId);
		
		if(businessKey != null)
			body.put("businessKey", businessKey);
		if(reason != null)
			body.put("reason", reason);
		if(variablesJson!=null)
			body.put("variablesJson", variablesJson);
		body.put("taskKey", taskKey);
		body.put("stepKey", stepKey);
		Connection.Response response = Jsoup.connect(baseUrl + "/stopProcess")
                .ignoreContentType(true).method(Connection.Method.PUT)
                .data(body)
                .execute();
		InvokeResult ir = JSONObject.parseObject(response.body(), InvokeResult.class);
		return ir;
	}

	/**
	 * Over GET, Jsoup appends rootProcessInstanceId to the URL as a query parameter instead of a
	 * body, and the response is parsed into CurrentTaskInfo rather than InvokeResult.
	 */
	public CurrentTaskInfo queryCurrentTaskInfo(String rootProcessInstanceId) throws IOException {
		Map<String, String> body = new HashMap<String, String>();
		body.put("rootProcessInstanceId", rootProcessInstanceId);

		Connection.Response response = Jsoup.connect(baseUrl + "/queryCurrentTaskInfo")
                .ignoreContentType(true).method(Connection.Method.GET)
                .data(body)
                .execute();
		return JSONObject.parseObject(response.body(), CurrentTaskInfo.class);
	}

	/**
	 * Looks up by businessKey alone over GET and returns an InvokeResult, unlike
	 * queryCurrentTaskInfo, which has its own result type.
	 */
	public InvokeResult queryCurrentTask(String businessKey) throws IOException {
		Map<String, String> body = new HashMap<String, String>();
		body.put("businessKey", businessKey);

		Connection.Response response = Jsoup.connect(baseUrl + "/queryCurrentTask")
                .ignoreContentType(true).method(Connection.Method.GET)
                .data(body)
                .execute();
		return JSONObject.parseObject(response.body(), InvokeResult.class);
	}
	
	/**
	 * Unlike the WithStep calls, completedStepKeys is put even when null here, alongside taskKey.
	 */
	public InvokeResult resetStep(String taskId, String businessKey, String variablesJson, String taskKey, String completedStepKeys) throws IOException {
		Map<String, String> body = new HashMap<String, String>();
		body.put("taskId", taskId);
		
		if(businessKey != null)
			body.put("businessKey", businessKey);
		if(variablesJson != null)
			body.put("variablesJson", variablesJson);
		body.put("taskKey", taskKey);
		body.put("completedStepKeys", completedStepKeys);

		Connection.Response response = Jsoup.connect(baseUrl + "/resetStep")
                .ignoreContentType(true).method(Connection.Method.PUT)
                .data(body)
                .execute();
		return JSONObject.parseObject(response.body(), InvokeResult.class);
	}

	/**
	 * Sends businessKey as a GET query parameter and parses the body into ProcessTimeInfo,
	 * including its Date fields and task list.
	 */
	public ProcessTimeInfo getProcessTime(String businessKey) throws IOException {
		Map<String, String> body = new HashMap<String, String>();
		body.put("businessKey", businessKey);



		Connection.Response response = Jsoup.connect(baseUrl + "/getProcessTime")
				.ignoreContentType(true).method(Connection.Method.GET)
				.data(body)
				.execute();
		return JSONObject.parseObject(response.body(), ProcessTimeInfo.class);
	}
}
