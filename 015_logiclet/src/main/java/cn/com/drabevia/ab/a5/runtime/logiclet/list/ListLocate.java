/*
 * Tests whether an element is present in a list and routes the process to the "true" or "false"
 * exit. call first rejects a missing list or element with a NullPointerException, then a non-List
 * with a ClassCastException. Both go to callback.handleException. The list is only read, never
 * changed, and no output arguments are produced.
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

@Logiclet(caption="判断某元素在list中是否存在", group = "List处理类组件/判断某元素在list中是否存在", name="ListLocate", level = Level.PLATFORM,
        inArgs = {
            @Parameter(caption = "源List", name = "sourceList", required = false, description = "类型:List<Object>"),
            @Parameter(caption = "源元素Element", name = "sourceElement", 
                required = false, description="类型:源List元素类型，须为单一元素。")
        }, 
        outArgs = {},
        out = {
                @End(name = End.EndType.TRUE, caption = "存在"),
                @End(name = End.EndType.FALSE, caption = "不存在")
        }
)
public class ListLocate implements ILogiclet {
    /**
     * 需要判断的原集合
     */
    public static final String SOURCE_LIST = "sourceList";

    /**
     * 源元素，须为List元素的类型，不支持集合。
     */
    public static final String SOURCE_ELEMENT = "sourceElement";

	@Override
	public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
		Object input = inArgMap.get(SOURCE_LIST);
		Object sourceElement = inArgMap.get(SOURCE_ELEMENT);
		// Null is checked before the type, so a missing list reports a NullPointerException here
		// rather than the ClassCastException used by the other list logiclets. A null element is
		// never searched for.
		if(input == null ||  sourceElement == null){
		    callback.handleException(new NullPointerException(ListLocate.class.getName()));
		    return;
		}
		List sourceList = null;
		if (input instanceof List) {
			sourceList = (List) input;
		} else {
            callback.handleException(new ClassCastException(ListLocate.class.getName()));
            return;
		}
        boolean isExisted = false;
        // indexOf compares with equals and returns -1 only when no element matches. Example:
        // searching [1, 2, 3] for 2 returns 1, so the result is true. Searching for 5 returns -1,
        // so the result is false.
        if(sourceList != null && sourceList.indexOf(sourceElement)!=-1){
            isExisted = true;
        }
        //返回结果
		ProcessResult lr = new ProcessResult();
		if(isExisted){
			// The end strings "true" and "false" select the TRUE and FALSE exits declared in the
			// annotation.
			lr.setEnd("true");
		}else{
			lr.setEnd("false");
		}
		callback.call(lr);
	}

}
