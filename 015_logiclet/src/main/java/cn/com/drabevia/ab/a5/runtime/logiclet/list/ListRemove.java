/*
 * Removes one matching element from a list supplied by the process. call requires both inputs to
 * be non-null, the list to be a List, and the list to be non-empty. Each failure goes to
 * callback.handleException. On success the list is changed in place and an empty output map is
 * returned with the "success" exit.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.list;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Logiclet(caption="从源集合删除一个元素", group = "List处理类组件/从源集合删除一个元素",
        name="ListRemove", level=Level.PLATFORM,
        inArgs = {
            @Parameter(caption = "源List", name = "sourceList", required = false),
            @Parameter(caption= "需要删除的元素", name = "element",required = false) },
        outArgs = {},
        out = @End(name= End.EndType.SUCCESS, caption = "删除成功")
           )
public class ListRemove implements ILogiclet {
    public static final String SOURCE_LIST = "sourceList";
    public static final String ELEMENT = "element";

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
        List list;
        Object sourceList = inArgMap.get(SOURCE_LIST);
        Object element = inArgMap.get(ELEMENT);
        // Both inputs are checked for null before any type check, so a missing list or element
        // gives a NullPointerException.
        if (sourceList == null || element == null) {
    		callback.handleException(new NullPointerException("入参为空"));
    		return;
        }
        if (sourceList instanceof List) {
            list = (List) sourceList;
        } else {
        	callback.handleException(new ClassCastException(List.class.getName()));
        	return;
        }
        // An empty list is treated as an error and reported as a NullPointerException, not as a
        // no-op.
        if (list.size() <= 0) {
            callback.handleException(new NullPointerException("List入参为空"));
            return;
        }
        // The static type of element is Object, so this is remove(Object), which removes by equals
        // even when the element is an Integer, never by index. Only the first match goes. Example:
        // [a, b, a] minus a gives [b, a]. An absent element leaves the list unchanged and still
        // reaches success.
        list.remove(element);
        // The annotation declares no output arguments, so the map is returned empty.
        Map<String, Object> outArgMap = new HashMap<String, Object>();
        // 返回一个结果
        ProcessResult pr = new ProcessResult("success", outArgMap);
        callback.call(pr);
	}

}
