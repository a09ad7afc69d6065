/*
 * Appends one element to a list supplied by the calling process and reports the single "success"
 * exit. call reads "sourceList" and "element" from the input map and sends any rejected input to
 * callback.handleException instead of throwing. It changes the caller's list in place and declares
 * no output arguments.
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

@Logiclet(caption="为List添加元素", group = "List处理类组件/为List添加元素",
        name="ListAdd", level=Level.PLATFORM, inArgs = { 
        @Parameter(caption = "源List", name = "sourceList", required = false,description="类型:List<String[]>"),
        @Parameter(caption = "需要添加的元素", name = "element", required = false)},
    outArgs = {},
    out = @End(name = End.EndType.SUCCESS, caption = "添加成功"))
public class ListAdd implements ILogiclet {
    public static final String SOURCE_LIST = "sourceList";
    public static final String ELEMENT = "element";

    @Override
	public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
		// Stays null until the instanceof check below succeeds.
		List sourceList = null;
		Object input = inArgMap.get(SOURCE_LIST);
		// A missing "sourceList" entry is null, which is not an instance of List, so it is also
		// reported as a ClassCastException.
		if (input instanceof List) {
			sourceList = (List) input;
		} else {
            callback.handleException(new ClassCastException(ListAdd.class.getName()));
            return;
		}
        Object element = inArgMap.get(ELEMENT);
		// A null element is rejected, so a null entry is never added to the list.
		if(element == null){
		    callback.handleException(new NullPointerException(ListAdd.class.getName()));
		    return;
		}
        // The list from the input map is changed itself, so every holder of that reference sees
        // the new element.
        sourceList.add(element);
        //返回结果
		ProcessResult lr = new ProcessResult();
		// The end name "success" selects the single SUCCESS exit declared in the annotation.
		lr.setEnd("success");
		callback.call(lr);
	}

}
