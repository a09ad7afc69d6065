/*
 * Turns the JSON command string from a BPMN step into a routing decision. It parses the string as
 * an InvokeResult and collects the path entries tagged as user tasks into a step list. It then
 * splits taskName on '#' into activity and type, taking the success exit for type user and the
 * fail exit for type service. The enriched command is re-serialised and returned together with its
 * taskId and businessKey. Any other type, or a taskName without '#', yields a result carrying a
 * Throwable instead.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.abpm;

import cn.com.drabevia.ab.a5.runtime.abpm.client.InvokeResult;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Logiclet(caption = "BPMN下发指令映射路由", group = "BPMN类/BPMN下发指令映射路由", name = "CommandMappingRoute",
		inArgs = {@Parameter(caption = "BPMN返回对象字符串（issueCommand）", name = "issueCommand")}, 
		outArgs = {@Parameter(caption = "BPMN返回结果，包含访问资源（例如：交互任务返回【打开授权界面】；服务任务返回【http://203.0.113.10:31080/dev-abs/runtime/IDCheck】）", name = "invokeResult"),
				@Parameter(caption = "返回taskId,inovkeResult中包含，为了serviceTask在continueProcess时更方便使用", name = "taskId"),
				@Parameter(caption = "返回businessKey,inovkeResult中包含，为了serviceTask在continueProcess时更方便使用", name = "businessKey")
		},
		out = {@End(caption = "交互任务", description = "交互任务需要返回给客户端", name = End.EndType.SUCCESS),
				@End(caption = "服务任务", description = "交互任务需要调用服务", name = End.EndType.FAIL)
		}
)
public class CommandMappingRoute implements ILogiclet {
	@Override
	public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
		String issueCommand = (String)inArgMap.get("issueCommand");
		InvokeResult command = JSONObject.parseObject(issueCommand, InvokeResult.class);
		String taskName = command.getTaskName();
		List<String> pathTaskNameList = command.getPathTaskNameList();
		List<String> pathTaskKeyList = command.getPathTaskKeyList();
		List<Map<String, String>> stepList = new ArrayList<>();
		ProcessResult pr = new ProcessResult();
		// The name and key lists are read by the same index, so the key list must be at least as
		// long as the name list.
		for (int i = 0; i < pathTaskNameList.size(); i++){
			if (pathTaskNameList.get(i).endsWith("#user")){
				Map<String, String> stepMap = new HashMap<>();
				stepMap.put("pathTaskKey", pathTaskKeyList.get(i));
				// For example, the name "Approve#user" with key "k1" becomes {pathTaskKey: k1,
				// pathTaskName: Approve}, cut at the first '#'.
				stepMap.put("pathTaskName", pathTaskNameList.get(i).substring(0, pathTaskNameList.get(i).indexOf("#")));
				stepList.add(stepMap);
			}
		}
		if (taskName.indexOf("#") != -1){
			// For "IDCheck#service" the type is "service" and the activity is "IDCheck".
			String type = taskName.split("#")[1];
			String activity = taskName.split("#")[0];
			command.setStepList(stepList);
			command.setActivity(activity);
			if (type.equals("user")){
				pr.setEnd("success");
			}else if (type.equals("service")){
				pr.setEnd("fail");
			}else{
				pr.setThrowable(new Throwable("taskName未知类型："+type+"，目前只支持interactive和service"));
				callback.call(pr);
				return;
			}
			Map<String, Object> outArg = new HashMap<>();
			// The serialised command now also holds the step list and the activity set above.
			outArg.put("invokeResult", JSONObject.toJSONString(command));
			outArg.put("taskId", command.getTaskId());
			outArg.put("businessKey", command.getBusinessKey());
			pr.setOutArgMap(outArg);
			callback.call(pr);
		}else{
			pr.setThrowable(new Throwable("BPMN流程为："+ issueCommand+",taskName中缺少#type"));
			callback.call(pr);
		}
	}
}
