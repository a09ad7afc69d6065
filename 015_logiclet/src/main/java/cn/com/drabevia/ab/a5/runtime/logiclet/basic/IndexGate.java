/*
 * Routes the flow by where an item sits in a list. The first matching position selects one of five
 * ends: success, fail, minus, zero or positive, in that order. A missing item or list, or an item
 * that is not in the list, is reported through handleException and no end is taken. The end names
 * are reused as plain labels for positions one to five.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.basic;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.util.List;
import java.util.Map;

@Logiclet(caption = "索引门",
          group = "基础门组件/索引门",
          name = "IndexGate",
          level = Level.PLATFORM,
          inArgs = {@Parameter(caption = "物件", name = "item", required = false, description = "类型:List中存放元素的类型"),
                    @Parameter(caption = "列表，最多五个元素", name = "list", required = false, description = "类型:List")},
          outArgs = {},
          out = {@End(name = End.EndType.SUCCESS, caption = "第一个"),
                 @End(name = End.EndType.FAIL, caption = "第二个"),
                 @End(name = End.EndType.MINUS, caption = "第三个"),
                 @End(name = End.EndType.ZERO, caption = "第四个"),
                 @End(name = End.EndType.POSITIVE, caption = "第五个")})
public class IndexGate implements ILogiclet {

    @Override
    public void call(Map<java.lang.String, Object> inputParams, Callback<ProcessResult> callback) {
        Object item = null;
        List<Object> list = null;
        try {
            item = inputParams.get("item");
            // The cast checks only that the value is a List, not the type of its elements. A
            // non-List value throws ClassCastException, which is caught and reported.
            list = (List<Object>) inputParams.get("list");
        } catch (ClassCastException e) {
            callback.handleException(e);
            return;
        }

        // Either input being absent is reported as a NullPointerException, so an empty result
        // never reaches the routing below.
        if (list == null || item == null) {
            callback.handleException(new NullPointerException("输入的数据为空"));
            return;
        }

        // indexOf compares with equals and returns the first match. For the list [a, b, a] with
        // item a, the index is 0, so duplicates route by their first occurrence.
        int index = list.indexOf(item);
        // An item missing from the list gives -1 and is reported as an error rather than routed.
        if (index == -1) {
            callback.handleException(new RuntimeException("计算有误"));
            return;
        }

        ProcessResult result = new ProcessResult();
        // The zero-based index is turned into a one-based position string. For example, an item at
        // index 2 becomes "3" and leaves by "minus".
        switch (Integer.toString(index + 1)) {
            case "1":
                result.setEnd("success");
                break;
            case "2":
                result.setEnd("fail");
                break;
            case "3":
                result.setEnd("minus");
                break;
            case "4":
                result.setEnd("zero");
                break;
            case "5":
                result.setEnd("positive");
                break;
            // Positions past five, such as a sixth element ("6"), leave by success, the same as
            // the first element.
            default:
                result.setEnd("success");
                break;
        }
        callback.call(result);
    }
}
