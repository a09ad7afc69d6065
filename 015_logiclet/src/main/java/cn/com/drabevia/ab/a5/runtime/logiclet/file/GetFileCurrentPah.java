/*
 * Returns the directory of the running process definition under currentPath. It reads the
 * definition path from the ProcessInstanceThreadSegment of the current LogicRealmTask and cuts it
 * after the last slash. It takes no inputs.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.file;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessInstanceThreadSegment;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.logiclet.constants.StringConstants;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取当前文件所在的目录
 */
@Logiclet(caption="获取当前文件所在目录",group="文件操作类组件/获取当前文件所在目录",name="GetFileCurrentPah",level=Level.PLATFORM,
inArgs={},outArgs=@Parameter(caption="当前文件所在目录",name="currentPath",required=false,description="类型:String"),
		out=@End(name=End.EndType.SUCCESS,caption="正常"))
public class GetFileCurrentPah implements ILogiclet {

	/* (non-Javadoc)
	 * @see cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet#call(java.util.Map, cn.com.drabevia.ab.a5.runtime.realm.Callback)
	 */
	@Override
	public void call(Map<String,Object> map,Callback<ProcessResult> callback){
		// The path is read from the current task context; the argument map is not consulted.
		String path = LogicRealmTask.getCurrent().get(ProcessInstanceThreadSegment.class).getDefinitionPath();
		// An empty path is reported as a NullPointerException through the callback, and the method
		// returns without a result.
		if(StringConstants.isEmpty(path)) {
			callback.handleException(new NullPointerException("文件路径为空"));
			return;
		}
		// The trailing slash is kept, so "flows/order/main.xml" becomes "flows/order/". With no
		// "/" at all, lastIndexOf gives -1, the end index becomes 0 and the result is the empty
		// string. Backslashes are not treated as separators.
		path = path.substring(0, path.lastIndexOf("/")+1);
		
		Map<String,Object> outArgMap = new HashMap<String,Object>();
		ProcessResult lr = new ProcessResult();
		outArgMap.put("currentPath", path);
		lr.setOutArgMap(outArgMap);
		lr.setEnd("success");
		callback.call(lr);
	}
}
