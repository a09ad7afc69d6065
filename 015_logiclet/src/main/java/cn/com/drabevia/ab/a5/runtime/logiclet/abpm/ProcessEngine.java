/*
 * Drives a BPMN process, either by running a replacement flow locally or by sending a command to
 * the ABPM service. When the replace input is present, that flow path is turned into a process
 * segment and started, and failures end the current logic task instead of answering through the
 * callback. Otherwise, a client built from the ABPM.url setting sends start, continue, jump or
 * stop. A result code of SUC000 leads to the success exit with the whole result as JSON in
 * issueCommand. Any other code or an unknown command leads to the fail exit, and an IOException
 * goes to the callback's exception handler.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.abpm;

import cn.com.drabevia.ab.a5.runtime.abpm.client.AbpmClient;
import cn.com.drabevia.ab.a5.runtime.abpm.client.InvokeResult;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.config.ApplicationContextProvider;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessInstanceFactory;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessInstanceThreadSegment;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.IExceptionHandler;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealm;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Logiclet(caption = "调度BPMN流程技术组件", group = "BPMN类/调度BPMN流程技术组件", name = "ProcessEngine", level = Level.PLATFORM,
		inArgs = {@Parameter(caption = "执行中逻辑替换", name = "replace", required = false, description = "传入LFC路径,替换BPMN节点逻辑，否则执行默认逻辑"),
				@Parameter(caption = "业务关键字", name = "businessKey", required = false, description = "业务关键字，在流程过程当给节点打上业务标签，可以更精准的查找数据，可为空"),
				@Parameter(caption = "节点参数", name = "variables", required = false, description = "为节点传入参数，类型为：json字符串"),
				@Parameter(caption = "请求指令", name = "invokeCommand", required = false, description = "请求BPMN下达指令，参数包含（start、continue、jump、stop）"),
				@Parameter(caption = "流程定义key", name = "definitionKey", required = false, description = "请求BPMN的名称，invokeCommand参数为start情况下传入此参数，其他指令该参数为空"),
				@Parameter(caption = "任务节点ID", name = "taskId", required = false, description = "参数invokeCommand参数为continue、stop、jump情况下传入此参数，其他指令该参数为空"),
				@Parameter(caption = "流程结束原因", name = "reason", required = false, description = "参数invokeCommand参数为stop、jump情况下传入此参数，其他指令该参数为空"),
				@Parameter(caption = "目标任务key", name = "targetTaskKey", required = false, description = "参数invokeCommand参数为jump情况下传入此参数，其他指令该参数为空"),
		},
		outArgs = {@Parameter(caption = "下达指令", name = "issueCommand", required = false, description = "返回下达指令。")},
		out = {@End(caption = "成功", description = "成功出口", name = End.EndType.SUCCESS),
				@End(caption = "失败", description = "失败出口", name = End.EndType.FAIL)}
)
public class ProcessEngine implements ILogiclet{
	private static final Log logger = LogFactory.getLog(ProcessEngine.class);
	private static String REPALCE ="replace";//执行中逻辑替换
	private static String INVOKE_COMMAND ="invokeCommand";
	public static final String ISSUE_COMMAND="issueCommand";//下达指令
	private static String START="start";
	private static String CONTINUE="continue";
	private static String JUMP="jump";
	private static String STOP="stop";
	private static String BUSINESS_KEY="businessKey";
	private static String VARIABLES="variables";
	private static String DEFINITION_KEY="definitionKey";
	private static String TASKID="taskId";
	private static String REASON="reason";
	private static String TARGET_TASK_KEY="targetTaskKey";
	// Read from the Spring environment once, when this instance is created. A missing property
	// leaves it null, and that null is passed as is to every client.
	private String url = ApplicationContextProvider.getApplicationContext().getEnvironment().getProperty("ABPM.url");

	@Override
	public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
		// The inputs are kept as Object and cast to String only when handed to the client. A
		// non-String value therefore raises a ClassCastException, which the IOException handlers
		// below do not catch.
		Object replaceLfc = inArgMap.get(REPALCE);
		Object businessKey = inArgMap.get(BUSINESS_KEY);
		Object variables = inArgMap.get(VARIABLES);
		Object definitionKey = inArgMap.get(DEFINITION_KEY);
		Object taskId = inArgMap.get(TASKID);
		Object reason = inArgMap.get(REASON);
		Object targetTaskKey = inArgMap.get(TARGET_TASK_KEY);
		Object invokeCommand = inArgMap.get(INVOKE_COMMAND);
		ProcessResult pr = new ProcessResult();
		if (replaceLfc != null){
			ProcessInstanceFactory factory = Context.getCurrent().get(ProcessInstanceFactory.class);
			// Captured as final so that the anonymous handlers below, which may run after this
			// method returns, end this same task and not whatever task is current at that time.
			final LogicRealmTask currentTask = LogicRealmTask.getCurrent();
			ProcessInstanceThreadSegment pits;
			try {
				// If the segment cannot be built, the error is logged and the current task ends
				// with it. The callback given to this method is not called.
				pits = factory.pitsByGettingPIT(LogicRealm.getCurrent(),(String)replaceLfc);
			} catch (Exception e) {
				logger.error(e.getMessage());
				LogicRealmTask.getCurrent().end(e);
				return;
			}
			IExceptionHandler exHandler = new IExceptionHandler() {
				
				@Override
				public void handleException(Throwable t) {
					// A null throwable still ends the task, only without an error.
					if(t != null){
						currentTask.end(t);
					}else{
						currentTask.end();
					}
				}
			};

			pits.start(null, new Callback<ProcessResult>(exHandler) {
				
				@Override
				public void call(ProcessResult t) {
					// Only failures are handled here. On a normal result nothing is done, and this
					// handler does not end the task.
					if(t.getThrowable()!=null){
						currentTask.end(t.getThrowable());
						logger.error("ProcessEngine调用子流程【"+ (String)replaceLfc + "】出现异常:" + t.getThrowable().getMessage());
					}
				}
			});
			// This branch never calls the callback passed in, so the flow continues only through
			// what the started segment and the task do.
			return;
		}else{
			AbpmClient client = new AbpmClient(url);
			InvokeResult result = null;
			// Comparing from the constant side means a null invokeCommand falls through to the
			// unknown-command branch instead of throwing.
			if (START.equals(invokeCommand)){
				try {
					// Start sends the definition key, business key and variables; taskId, reason
					// and targetTaskKey are ignored for this command.
					result = client.startProcess((String)definitionKey, (String)businessKey, (String)variables);
					//执行start，状态码异常，返回fail出口
					if (!"SUC000".equals(result.getResultCode())){
						logger.error("发送start指令出错，错误码："+ result.getResultCode()+","+result.getResultDetail()+result.getResultMessage());
						pr.setEnd("fail");
						callback.call(pr);
						return;
					}
				} catch (IOException e) {
					logger.error("发送start指令："+e.getMessage());
					// Transport errors do not reach the fail exit; they are reported through the
					// callback's exception handler.
					callback.handleException(e);
					return;
				}
			}else if(CONTINUE.equals(invokeCommand)) {
				try {
					result = client.continueProcess((String)taskId, (String)businessKey, (String)variables);
					//执行continue状态码异常，返回fail出口
					if (!"SUC000".equals(result.getResultCode())){
						logger.error("发送continue指令出错，错误码："+ result.getResultCode()+","+result.getResultDetail()+result.getResultMessage());
						pr.setEnd("fail");
						callback.call(pr);
						return;
					}
				} catch (IOException e) {
					logger.error("发送continue指令："+e.getMessage());
					pr.setThrowable(e);
					callback.handleException(e);
					return;
				}
			}else if(JUMP.equals(invokeCommand)) {
				try {
					// Jump is the only command that sends targetTaskKey.
					result = client.jumpProcess((String)taskId, (String)businessKey,(String)targetTaskKey,(String)reason,(String)variables);
					//执行jump状态码异常，返回fail出口
					if (!"SUC000".equals(result.getResultCode())){
						logger.error("发送jump指令出错，错误码："+ result.getResultCode()+","+result.getResultDetail()+result.getResultMessage());
						pr.setEnd("fail");
						callback.call(pr);
						return;
					}
				} catch (IOException e) {
					logger.error("发送jump指令："+e.getMessage());
					pr.setThrowable(e);
					callback.handleException(e);
					return;
				}
			}else if(STOP.equals(invokeCommand)) {
				try {
					// Stop sends the reason but no target key.
					result = client.stopProcess((String)taskId, (String)businessKey,(String)reason,(String)variables);
					//执行stop状态码异常，返回fail出口
					if (!"SUC000".equals(result.getResultCode())){
						logger.error("发送stop指令出错，错误码："+ result.getResultCode()+","+result.getResultDetail()+result.getResultMessage());
						pr.setEnd("fail");
						callback.call(pr);
						return;
					}
				} catch (IOException e) {
					logger.error("发送stop指令："+e.getMessage());
					pr.setThrowable(e);
					callback.handleException(e);
					return;
				}
			}else{
				// Any value other than the four command words, including an absent one, ends at
				// the fail exit with no output.
				logger.error("发送错误BPMN下达指令："+invokeCommand);
				pr.setEnd("fail");
				callback.call(pr);
				return;
			}
			// The full InvokeResult is serialised, in the form CommandMappingRoute parses back
			// into an InvokeResult from its issueCommand input.
			String issue = JSONObject.toJSONString(result);
			Map<String, Object> outArgMap=new HashMap<>();
			outArgMap.put(ISSUE_COMMAND, issue);
			pr.setOutArgMap(outArgMap);
			pr.setEnd("success");
			callback.call(pr);
		}
	}
}
