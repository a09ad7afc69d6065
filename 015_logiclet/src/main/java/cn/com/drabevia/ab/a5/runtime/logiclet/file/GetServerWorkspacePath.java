/*
 * Returns the resource path that CommonUtils resolves for "workspace" under workspacePath with the
 * success end. It takes no inputs and has no error branch.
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

@Logiclet(caption="获取服务端工作空间路径",group="文件操作类组件/服务端文件操作组件/获取服务端工作空间路径",name="GetServerWorkspacePath",level=Level.PLATFORM,
		inArgs={},
		outArgs=@Parameter(caption="返回路径",name="workspacePath",required=false,description="类型:String，获取到的服务端工作空间路径（workspace）"),
		out=@End(name=End.EndType.SUCCESS,caption="成功"))
public class GetServerWorkspacePath implements ILogiclet{

	@Override
	public void call(Map<String, Object> inputParams,
			Callback<ProcessResult> callback) {
		// The returned value is not checked, so a null from getResourcePath is passed on
		// unchanged.
		String workspacePath = CommonUtils.getResourcePath("workspace");
		
		Map<String,Object> outMap = new HashMap<String,Object>();
		// The key must equal the outArgs name workspacePath in the annotation.
		outMap.put("workspacePath", workspacePath);
		ProcessResult lr = new ProcessResult();
		lr.setOutArgMap(outMap);
		lr.setEnd("success");
		callback.call(lr);
	}
}
