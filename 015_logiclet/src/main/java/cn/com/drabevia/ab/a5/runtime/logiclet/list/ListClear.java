/*
 * Empties a list from the input map in place and always reports the "success" exit when the input
 * is a List. Any other value, null included, goes to callback.handleException.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.list;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.util.List;
import java.util.Map;

@Logiclet(caption="清空List元素", group = "List处理类组件/清空List元素",
name="ListClear", level=Level.PLATFORM, inArgs = { 
        @Parameter(caption = "源List", name = "sourceList", required = false,description="类型:List")},
    outArgs = {},
    out = @End(name=End.EndType.SUCCESS,caption="正常结束"))
public class ListClear implements ILogiclet {
    /**
     * 源集合
     */
	public static final String SOURCE_LIST = "sourceList";

    @Override
	public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
		List sourceList = null;
		Object input = inArgMap.get(SOURCE_LIST);
		// Null is not an instance of List, so an absent "sourceList" is reported as a
		// ClassCastException.
		if (input instanceof List) {
			sourceList = (List) input;
		} else {
            callback.handleException(new ClassCastException(ListClear.class.getName()));
            return;
		}
		// The list object is kept and only its contents are removed, so other references to it see
		// an empty list.
		sourceList.clear();
        //返回结果
		ProcessResult lr = new ProcessResult();
		lr.setEnd("success");
		callback.call(lr);
	}

}
