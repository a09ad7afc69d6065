/*
 * Turns a list of rows into a list of maps, each pairing the given keys with a row's values by
 * position, and returns it as an output argument. call first checks that both inputs are non-empty
 * and that the first row has exactly as many values as there are keys. It then builds one map per
 * row. Any rejection is reported through callback.handleException with no output.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.dict;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Logiclet(name = "P_TwoDimlArryToJavaList", caption = "二维数组转JavaList", group = "字典处理类组件", level = Level.PLATFORM, description = "二维数组转JavaList", 
		inArgs = { @Parameter(name = P_TwoDimlArryToJavaList.LIST, caption = "二维数组", editorArgs = "List<Object>"),
		 	   @Parameter(name = P_TwoDimlArryToJavaList.KEYS, caption="JavaDict的key", editorArgs = "List<Object>") },
		outArgs = {@Parameter(name = "dict", caption = "转化后的Dict", editorArgs = "List<Object>")}, 
		out = {@End(name = End.EndType.SUCCESS, caption = "成功"),
				@End(name = End.EndType.FAIL, caption = "失败")})
public class P_TwoDimlArryToJavaList implements ILogiclet {

	public static final String LIST = "list";
	public static final String KEYS = "keys";
	
	@Override
	public void call(Map<String, Object> inputParams, Callback<ProcessResult> callback) {
		
		List<Object> list = (List<Object>)inputParams.get(LIST);
		List<Object> keys = (List<Object>)inputParams.get(KEYS);
		
		Map<String,Object> outMap = new HashMap<String,Object>();
		ProcessResult lr = new ProcessResult();
		
		if(list.isEmpty()||keys.isEmpty()){
			callback.handleException(new NullPointerException("参数list和keys不可为空"));
			return;
		}
		
		// Only the first row is held to an exact length; later rows are rejected only when longer
		// than the key list.
		if(((List<?>)list.get(0)).size()!=keys.size()){
			callback.handleException(new IllegalArgumentException("keys的长度与list的二维长度不一致"));
			return;
		}
		
		List<Object> resList = new ArrayList<Object>();
		
		for(int i=0;i<list.size();i++){

			Map<String,Object> dict = new HashMap<String,Object>();
			List<Object> rowList = (List<Object>)list.get(i);
			// Maps already built for earlier rows are dropped, because nothing is sent on this
			// path.
			if(rowList.size()>keys.size()){
				callback.handleException(new IllegalArgumentException("keys的长度与list的二维长度不一致"));
				return;
			}
			// A shorter row leaves the trailing keys out of its map: with keys [id,name], rows
			// [[1,"a"],[2]] give [{id=1,name=a},{id=2}]. If a key repeats, the later column's
			// value wins.
			for(int j=0;j<rowList.size();j++){
				dict.put((String)keys.get(j), rowList.get(j));
			}
			resList.add(dict);
		}

		// The row maps are returned in row order under the output key "dict".
		outMap.put("dict", resList);
		lr.setOutArgMap(outMap);
		lr.setEnd("success");
		callback.call(lr);
	}

}
