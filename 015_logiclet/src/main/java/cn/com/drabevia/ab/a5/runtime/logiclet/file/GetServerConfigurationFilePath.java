/*
 * Reports the resource path that CommonUtils resolves for the name "config", under ConfigFilPath
 * with the success end. It reads no inputs and has no failure branch.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.file;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取服务端配置文件所在路径
 */

@Logiclet(caption = "获取服务端配置文件路径", group = "文件操作类组件/服务端文件操作组件/获取服务端配置文件路径", name = "GetServerConfigurationFilePath", level = Level.PLATFORM,

		inArgs = {}, outArgs = @Parameter(caption = "返回路径", name = "ConfigFilPath", required = false, description = "类型:String，客户端配置文件所在的路径（configuration）"),

		out = @End(name = End.EndType.SUCCESS, caption = "正常"))
public class GetServerConfigurationFilePath implements ILogiclet {
	/*
	 * 方法执行入口 (non-Javadoc)
	 * @see
	 * cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet#call(java.util.Map,
	 * cn.com.drabevia.ab.a5.runtime.realm.Callback)
	 */
	@Override
	public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
		// Whatever getResourcePath returns, including null, is passed on unchecked.
		String configFilePath = CommonUtils.getResourcePath("config");
		Map<String, Object> outMap = new HashMap<String, Object>();
		// The key ConfigFilPath must match the outArgs name in the annotation exactly, spelling
		// included, for callers to find the value.
		outMap.put("ConfigFilPath", configFilePath);
		ProcessResult lr = new ProcessResult();
		lr.setOutArgMap(outMap);
		lr.setEnd("success");
		callback.call(lr);
	}
}
