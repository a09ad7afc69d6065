/*
 * Fills in missing keys of a caller-supplied map with empty strings, so later steps can read every
 * listed key without checking whether it exists. The call reads dataContext and keyList from the
 * argument map. A wrong type, a null or empty map, or a null or empty list is reported through the
 * callback's exception path. Otherwise the map is changed in place and the call ends on success
 * with no output arguments.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.string;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.util.List;
import java.util.Map;

@Logiclet(name = "P_GetDefaultValue", caption = "字典默认赋值", group = "字符串处理类组件", description = "字典中如果没有该关键字，那么该关键字对应的值将为空", level = Level.PLATFORM,
inArgs = {@Parameter(name = "keyList", caption = "关键字列表", editorArgs = "List"),
          @Parameter(name = "dataContext", caption = "字典容器", editorArgs = "Map")
},outArgs = {},out = {@End(name = End.EndType.SUCCESS, caption = "成功"),@End(name = End.EndType.FAIL, caption = "失败")})
/**
 * 字典默认赋值
 */
public class P_GetDefaultValue implements ILogiclet{

	private static final String EMPTY = "";
	private static final String DATACONTEXT = "dataContext";
	private static final String KEYLIST = "keyList";

	@Override
	public void call(Map<String, Object> inArgMap,
			final Callback<ProcessResult> callback) {
		Map<String, Object> dataContext = null;
		List<String> keyList = null;
		
		try {
			dataContext = (Map<String, Object>)inArgMap.get(DATACONTEXT);
			keyList = (List<String>)inArgMap.get(KEYLIST);
		}catch(ClassCastException e) {
			callback.handleException(e);
			return;
		}
		if (dataContext == null || dataContext.size() == 0) {
			callback.handleException(new IllegalArgumentException("字典容器不能为空！"));
			return;
		}
		if (keyList == null || keyList.size() == 0) {
			callback.handleException(new IllegalArgumentException("关键字列表不能为空！"));
			return;
		}
		int keyListSize = keyList.size();
		for(int i = 0; i < keyListSize; i++) {
			Object key = keyList.get(i);
			// Only absent keys are filled, and a key already present keeps its value even when
			// that value is null; with {a=1} and keys [a, b] the map becomes {a=1, b=""}.
			if (!dataContext.containsKey(key)) {
				dataContext.put((String) key, EMPTY);
			}
		}
		ProcessResult lr = new ProcessResult();
		lr.setEnd("success");
		callback.call(lr);
	}

}
