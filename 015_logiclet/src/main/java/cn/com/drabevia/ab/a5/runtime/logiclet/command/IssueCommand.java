package cn.com.drabevia.ab.a5.runtime.logiclet.command;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;
import cn.com.drabevia.ab.a5.runtime.trade.ICommandExecutor;

import java.util.HashMap;
import java.util.Map;

/**
 * 下达客户端指令：指令名和参数经会话的ICommandExecutor（TradeServer）发给客户端，客户端按名字执行其指令处理器，
 * 返回的output为出口，more为出参
 */
@Logiclet(caption = "下达客户端指令", group = "指令类", name = "IssueCommand", level = Level.PLATFORM,
		inArgs = {
				@Parameter(caption = "指令名", name = "name", description = "类型:String，客户端指令处理器的名字，如OpenPanel"),
				@Parameter(caption = "指令参数", name = "parameters", required = false, editorArgs = "Map<String,Object>", description = "类型:Map") },
		outArgs = @Parameter(caption = "指令返回数据", name = "more", description = "类型:Map"),
		out = {
				@End(caption = "成功", description = "指令返回success"),
				@End(caption = "失败", description = "指令返回fail", name = End.EndType.FAIL) })
public class IssueCommand implements ILogiclet {

	@SuppressWarnings("unchecked")
	@Override
	public void call(Map<String, Object> inArgMap, final Callback<ProcessResult> callback) {
		Command command = new Command().name((String) inArgMap.get("name"));
		Map<String, Object> parameters = (Map<String, Object>) inArgMap.get("parameters");
		command.setParameterMap(parameters == null ? new HashMap<String, Object>() : new HashMap<String, Object>(parameters));
		ICommandExecutor executor = Context.getCurrent().get(ICommandExecutor.class);
		executor.execute(command, new Callback<CommandResult>(callback) {
			@Override
			public void call(CommandResult result) {
				ProcessResult pr;
				try {
					pr = new ProcessResult(result.output()).put("more", result.more());
				} catch (Exception e) {
					callback.handleException(e);
					return;
				}
				callback.call(pr);
			}
		});
	}
}
