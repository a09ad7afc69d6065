/*
 * Removes from a list every element that also appears in a second collection. call runs the same
 * checks in the same order as the batch add: the target must be a List, "subList" must be
 * non-null, and it must be a Collection. A failed check is passed to callback.handleException and
 * nothing is removed. Otherwise the list is changed in place and the "success" exit is reported.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.list;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.util.Collection;
import java.util.List;
import java.util.Map;

@Logiclet(caption="从集合中批量删除子集合", group = "List处理类组件/从集合中批量删除子集合", name="ListBatchRemove", level=Level.PLATFORM,
        inArgs = { 
        @Parameter(caption = "源集合", name = "sourceList",required=false),
        @Parameter(caption = "需要移除的子集合", name = "subList", required = false)},
        outArgs = {},
        out = @End(name=End.EndType.SUCCESS,caption="正常结束"))
public class ListBatchRemove implements ILogiclet {
    /**
     * 源集合
     */
    public static final String SOURCE_LIST = "sourceList";

    /**
     * 子集合
     */
    public static final String SUB_LIST = "subList";

	@Override
    @SuppressWarnings({ "rawtypes", "unchecked" })
	public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
		List<?> sourceList = null;
		Object input = inArgMap.get(SOURCE_LIST);
		// A missing "sourceList" entry is null, fails this test, and is reported as a
		// ClassCastException.
		if (input instanceof List) {
			sourceList = (List) input;
		} else {
            callback.handleException(new ClassCastException(ListAdd.class.getName()));
            return;
		}
        Object sourceElement = inArgMap.get(SUB_LIST);
		// Null is caught before the Collection test, so a missing "subList" gets a
		// NullPointerException.
		if(sourceElement == null){
		    callback.handleException(new NullPointerException(ListAdd.class.getName()));
		    return;
		}
        if(!(sourceElement instanceof Collection)) {
            callback.handleException(new IllegalArgumentException("subList"));
            return;
        }
        // removeAll drops every occurrence of each matching element, using equals, and ignores
        // entries that are not in the list. Example: [a, b, a, c] minus [a, x] gives [b, c]. An
        // empty collection leaves the list unchanged.
        sourceList.removeAll((Collection<?>) sourceElement);
        //返回结果
		ProcessResult lr = new ProcessResult();
		lr.setEnd("success");
		callback.call(lr);
	}

}
