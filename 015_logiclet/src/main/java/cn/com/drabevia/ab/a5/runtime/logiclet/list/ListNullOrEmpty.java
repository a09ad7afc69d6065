/*
 * Routes a process to the "true" exit when the "sourceList" input is absent or an empty List, and
 * to "false" when it is a non-empty List. Only a non-null value that is not a List is an error,
 * passed to callback.handleException. The list is only inspected.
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

@Logiclet(caption="判断List为Null或者为空", group = "List处理类组件/判断List为Null或者为空", name="ListNullOrEmpty", level=Level.PLATFORM,
        inArgs = @Parameter(caption = "源List", name = "sourceList", required = false, description = "类型:List，待判断的List"), outArgs = {},
        out = {
                @End(name = End.EndType.TRUE, caption = "为空"),
                @End(name = End.EndType.FALSE, caption = "不为空")
        }
)
public class ListNullOrEmpty implements ILogiclet {
    /**
     * 需要判断Null或者空的原集合对象
     */
    public static final String SOURCE_LIST = "sourceList";

	@Override
    @SuppressWarnings({ "rawtypes"})
	public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
        boolean isNullOrEmpty = false;
		List sourceList = null;
		Object input = inArgMap.get(SOURCE_LIST);
		// Here a null input is a valid answer rather than an error, unlike the other list
		// logiclets.
		if(input == null){
		    isNullOrEmpty = true;
		}else{
            // The type is checked only for non-null input, so a null input never reaches the
            // ClassCastException branch.
            if (input instanceof List) {
                sourceList = (List) input;
            } else {
                callback.handleException(new ClassCastException(ListNullOrEmpty.class.getName()));
                return;
            }
        }
		// sourceList is still null when the input was null. The null test keeps isEmpty from being
		// called in that case, and isNullOrEmpty is already true then.
		if(sourceList != null && sourceList.isEmpty()){
		    isNullOrEmpty = true;
		}

        //返回结果
		ProcessResult lr = new ProcessResult();
		// Example: an absent input or [] gives "true", and [x] gives "false".
		if(isNullOrEmpty){
			lr.setEnd("true");
		}else{
			lr.setEnd("false");
		}

		callback.call(lr);
	}

}
