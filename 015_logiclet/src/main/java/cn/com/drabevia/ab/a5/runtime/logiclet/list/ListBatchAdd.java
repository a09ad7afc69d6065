/*
 * Appends every element of one collection to a list, with both supplied through the input map.
 * call checks the inputs in a fixed order: the target must be a List, the "subList" entry must be
 * non-null, and it must be a Collection. The first check that fails goes to
 * callback.handleException and the method returns. The target list is changed in place and the
 * "success" exit is reported.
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

@Logiclet(caption="向集合中批量添加子集合", group = "List处理类组件/向集合中批量添加子集合", name="ListBatchAdd", 
            level=Level.PLATFORM, inArgs = { 
        @Parameter(caption = "源List", name = "sourceList" ,required=false),
        @Parameter(caption = "需要添加的子集合", name = "subList", required = false)},
    outArgs = {},
    out = @End(name=End.EndType.SUCCESS,caption="正常结束"))
public class ListBatchAdd implements ILogiclet {
    /**
     * 源集合
     */
    public static final String SOURCE_LIST = "sourceList";

    /**
     * 子集合
     */
    public static final String SUB_LIST = "subList";

	@Override
	public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
		List sourceList = null;
		Object input = inArgMap.get(SOURCE_LIST);
		// Null also fails this test, so a missing "sourceList" entry is reported as a
		// ClassCastException.
		if (input instanceof List) {
			sourceList = (List) input;
		} else {
            callback.handleException(new ClassCastException(ListAdd.class.getName()));
            return;
		}
        Object sourceElement = inArgMap.get(SUB_LIST);
		// Null is checked before the Collection test so that it gets its own NullPointerException.
		if(sourceElement == null){
            callback.handleException(new NullPointerException(ListAdd.class.getName()));
		    return;
		}
		// "subList" may be any Collection, such as a Set, not only a List.
		if(!(sourceElement instanceof Collection)) {
            callback.handleException(new IllegalArgumentException("sourceElement"));
            return;
        }
        // Duplicates are kept and the new elements go at the end in the collection's iteration
        // order. Example: [a, b] plus [b, c] gives [a, b, b, c]. An empty collection changes
        // nothing but still reaches the success exit.
        sourceList.addAll((Collection) sourceElement);
		ProcessResult lr = new ProcessResult();
		lr.setEnd("success");
		callback.call(lr);
	}

}
