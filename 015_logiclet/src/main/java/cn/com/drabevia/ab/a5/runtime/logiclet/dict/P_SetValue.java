/*
 * Writes key–value pairs into a caller-supplied context map in place, then ends on the success
 * exit. The pair list may be a list of two-element lists or one flat [key, value] list. call walks
 * it and puts each pair. An empty list or a short sub-list is reported through
 * callback.handleException, and callback.call is then never reached.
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

@Logiclet(name = "P_SetValue", caption = "容器变量赋值", group = "字典处理类组件", level = Level.PLATFORM, description = "容器变量赋值", 
		inArgs = { @Parameter(name = P_SetValue.INCONTEXT, caption = "请求容器", editorArgs = "Map<String,Object>"),
				   @Parameter(name = P_SetValue.PARAMLIST, caption="变量赋值列表，如：[[key1,value1],[key2,value2],[key3,value3]...]", editorArgs = "List<Object>") },
		outArgs = {}, 
		out = {@End(name = End.EndType.SUCCESS, caption = "成功"),
				@End(name = End.EndType.FAIL, caption = "失败")})
public class P_SetValue implements ILogiclet {

	public static final String INCONTEXT = "inContext";
	public static final String PARAMLIST="paramList";
	
	@Override
	public void call(Map<String, Object> inputParams, Callback<ProcessResult> callback) {
		
		List<Object> paramList = (List<Object>)inputParams.get(PARAMLIST);
		Map<String,Object> inContext = (Map<String, Object>)inputParams.get(INCONTEXT);
		ProcessResult lr = new ProcessResult();
		
		if(paramList.isEmpty()){
			callback.handleException(new NullPointerException("入参变量赋值列表不能为空"));
			return;
		}
		
		// Example: [["a",1],["b",2]] puts a=1 and b=2. A key already in the map is overwritten,
		// and sub-list elements past index 1 are ignored.
		for(int i=0;i<paramList.size();i++){
			Object param = paramList.get(i);
			if(param instanceof List<?>){
				if(((List<?>)param).size()<2){
					// Pairs put before a short sub-list is found stay in the map, since earlier
					// writes are not undone.
					callback.handleException(new IllegalArgumentException("入参变量赋值列表的子元素的长度不能小于2"));
					return;
				}
				List<Object> param0 = (List<Object>)param;
				inContext.put((String)param0.get(0), param0.get(1));
				continue;
			}
			// a flat list is treated as a single [key, value] pair
			inContext.put((String)paramList.get(0), paramList.get(1));
			// Stopping here keeps the remaining flat elements from being read as further pairs, so
			// ["a",1,"b",2] yields only a=1.
			break;	
		}

		lr.setEnd("success");
		callback.call(lr);
		
	}

}
