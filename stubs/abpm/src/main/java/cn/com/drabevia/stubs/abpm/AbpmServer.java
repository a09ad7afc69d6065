/*
 * Stand-in for the ABPM process server (the service at "ABPM.url" that AbpmClient calls), which
 * cannot be had. It serves, over HTTP on 127.0.0.1, the two step-aware calls the task-step engine
 * makes: POST /startProcessWithStep and PUT /continueProcessWithStep (form parameters as
 * AbpmClient sends them), answering with the JSON of a process result. A process definition is a
 * list of tasks, each with its steps; starting gives the first task's steps, continuing the
 * current task (by taskId) moves to the next task, and after the last one the process has ended.
 * Started by hand: java ... AbpmServer <port> <processes.json>, the file mapping each process
 * definition key to its tasks: {"m:t": [{"taskKey": .., "steps": [{"stepKey": .., "stepName": ..,
 * "processTerminal": ..}]}]}.
 */
package cn.com.drabevia.stubs.abpm;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class AbpmServer {

	/** One step of a task: its key, name and the terminal(s) that perform it ("L", "R", "A/B" ...). */
	public static class Step {
		final String stepKey;
		final String stepName;
		final String processTerminal;

		public Step(String stepKey, String stepName, String processTerminal) {
			this.stepKey = stepKey;
			this.stepName = stepName;
			this.processTerminal = processTerminal;
		}
	}

	/** One task of a process definition. */
	public static class Task {
		final String taskKey;
		final List<Step> steps;

		public Task(String taskKey, List<Step> steps) {
			this.taskKey = taskKey;
			this.steps = steps;
		}
	}

	private static class Instance {
		final String definitionKey;
		final String businessKey;
		int taskIndex;
		String variablesJson;

		Instance(String definitionKey, String businessKey) {
			this.definitionKey = definitionKey;
			this.businessKey = businessKey;
		}
	}

	private final Map<String, List<Task>> definitions = new ConcurrentHashMap<String, List<Task>>();

	private final Map<String, Instance> instances = new ConcurrentHashMap<String, Instance>();

	private final AtomicInteger ids = new AtomicInteger();

	private HttpServer server;

	public void define(String definitionKey, List<Task> tasks) {
		definitions.put(definitionKey, tasks);
	}

	public static void main(String[] args) throws IOException {
		AbpmServer abpm = new AbpmServer();
		JSONObject processes = JSON.parseObject(new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8));
		for (String definitionKey : processes.keySet()) {
			List<Task> tasks = new ArrayList<Task>();
			for (JSONObject task : processes.getJSONArray(definitionKey).toJavaList(JSONObject.class)) {
				List<Step> steps = new ArrayList<Step>();
				for (JSONObject step : task.getJSONArray("steps").toJavaList(JSONObject.class)) {
					steps.add(new Step(step.getString("stepKey"), step.getString("stepName"), step.getString("processTerminal")));
				}
				tasks.add(new Task(task.getString("taskKey"), steps));
			}
			abpm.define(definitionKey, tasks);
		}
		System.out.println("ABPM.url=" + abpm.start(Integer.parseInt(args[0])));
	}

	/** Starts serving on 127.0.0.1 at a free port; returns the base URL for ABPM.url. */
	public String start() throws IOException {
		return start(0);
	}

	/** Starts serving on 127.0.0.1 at port (0: a free one); returns the base URL for ABPM.url. */
	public String start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/startProcessWithStep", ex -> handle(ex, "POST", this::startProcess));
		server.createContext("/continueProcessWithStep", ex -> handle(ex, "PUT", this::continueProcess));
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
		}
	}

	private interface Call {
		JSONObject answer(Map<String, String> form);
	}

	private void handle(HttpExchange ex, String method, Call call) throws IOException {
		byte[] body;
		int status = 200;
		if (!method.equals(ex.getRequestMethod())) {
			status = 405;
			body = new byte[0];
		} else {
			body = call.answer(form(ex.getRequestBody())).toJSONString().getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> form(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;) {
			buf.write(b, 0, n);
		}
		Map<String, String> form = new HashMap<String, String>();
		String text = new String(buf.toByteArray(), StandardCharsets.UTF_8);
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private JSONObject startProcess(Map<String, String> form) {
		String definitionKey = form.get("definitionKey");
		List<Task> tasks = definitionKey == null ? null : definitions.get(definitionKey);
		if (tasks == null || tasks.isEmpty()) {
			return error("BIZ006", "流程定义不存在");
		}
		Instance instance = new Instance(definitionKey, form.get("businessKey"));
		instance.variablesJson = form.get("variablesJson");
		String id = String.valueOf(ids.incrementAndGet());
		instances.put(id, instance);
		return result(id, instance);
	}

	private JSONObject continueProcess(Map<String, String> form) {
		String taskId = form.get("taskId");
		if (taskId == null || taskId.isEmpty()) {
			return error("BIZ001", "节点任务流水不能为空");
		}
		String instanceId = taskId.substring(0, Math.max(0, taskId.indexOf('-')));
		Instance instance = instances.get(instanceId);
		if (instance == null || !taskId.equals(instanceId + "-" + instance.taskIndex)) {
			return error("BIZ001", "节点任务流水不存在: " + taskId);
		}
		Task task = definitions.get(instance.definitionKey).get(instance.taskIndex);
		String stepKey = form.get("stepKey");
		boolean known = false;
		for (Step step : task.steps) {
			known |= step.stepKey.equals(stepKey);
		}
		if (!known) {
			return error("STEP001", "入参stepKey错误");
		}
		if (form.get("variablesJson") != null) {
			instance.variablesJson = form.get("variablesJson");
		}
		instance.taskIndex++;
		return result(instanceId, instance);
	}

	private JSONObject result(String instanceId, Instance instance) {
		List<Task> tasks = definitions.get(instance.definitionKey);
		JSONObject result = new JSONObject();
		result.put("resultCode", "SUC000");
		result.put("resultMessage", "成功");
		result.put("businessKey", instance.businessKey);
		result.put("definitionKey", instance.definitionKey);
		result.put("currentDefintionKey", instance.definitionKey);
		result.put("rootProcessInstanceId", instanceId);
		List<JSONObject> steps = new ArrayList<JSONObject>();
		if (instance.taskIndex >= tasks.size()) {
			result.put("ended", true);
		} else {
			Task task = tasks.get(instance.taskIndex);
			result.put("ended", false);
			result.put("taskId", instanceId + "-" + instance.taskIndex);
			result.put("taskKey", task.taskKey);
			result.put("taskBpmnProcessDefintionKey", instance.definitionKey + ":" + task.taskKey);
			for (Step step : task.steps) {
				JSONObject s = new JSONObject();
				s.put("stepKey", step.stepKey);
				s.put("stepName", step.stepName);
				s.put("processTerminal", step.processTerminal);
				steps.add(s);
			}
		}
		result.put("futureStepInfoList", steps);
		return result;
	}

	private static JSONObject error(String code, String message) {
		JSONObject result = new JSONObject();
		result.put("resultCode", code);
		result.put("resultMessage", message);
		return result;
	}

	@Override
	public String toString() {
		return "AbpmServer" + JSON.toJSONString(definitions.keySet());
	}
}
