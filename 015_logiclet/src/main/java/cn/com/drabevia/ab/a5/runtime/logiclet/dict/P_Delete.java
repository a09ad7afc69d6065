/*
 * Removes a list of keys from a caller-supplied request map in place, then ends on the success
 * exit. call reads both inputs under the names declared in the annotation. An empty map or an
 * empty key list is reported through callback.handleException, and otherwise the passed map itself
 * is changed, so whoever holds it sees the removal.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.dict;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.util.List;
import java.util.Map;

@Logiclet(name = "P_Delete", caption = "容器变量删除", group = "字典处理类组件", level = Level.PLATFORM, description = "删除容器中指定的变量", 
		inArgs = { @Parameter(name = P_Delete.__Req__, caption = "请求容器", editorArgs = "Map<String,Object>"),
				   @Parameter(name = P_Delete.PARAMLIST, caption="删除容器中变量的键列表",editorArgs="List<Object>") },
		outArgs = {}, 
		out = {@End(name = End.EndType.SUCCESS, caption = "成功"),
				@End(name = End.EndType.FAIL, caption = "失败")})
public class P_Delete implements ILogiclet {

	public static final String __Req__ = "__REQ__";
	public static final String PARAMLIST="paramList";
	
	@Override
	public void call(Map<String, Object> inputParams, Callback<ProcessResult> callback) {
		
		Map<String,Object> __REQ__ = (Map<String, Object>)inputParams.get(__Req__);
		List<Object> paramList = (List<Object>)inputParams.get(PARAMLIST);
		
		ProcessResult lr = new ProcessResult();
		
		// Each failure check reports through handleException and returns, so callback.call is
		// reached only after a full removal pass.
		if(__REQ__.isEmpty()){
			callback.handleException(new NullPointerException("入参请求容器不能为空"));
			return;
		}
		
		if(paramList.isEmpty()){
			callback.handleException(new NullPointerException("入参删除容器中变量的键列表不能为空"));
			return;
		}

		// Keys absent from the map are skipped, and a duplicate key does nothing the second time.
		// Example: map {a=1,b=2} with list [a,c] leaves {b=2}.
		for(int i=0;i<paramList.size();i++){
			if(__REQ__.containsKey(paramList.get(i))){
				__REQ__.remove(paramList.get(i));
			}
		}
		
		lr.setEnd("success");
		callback.call(lr);
	}

}
