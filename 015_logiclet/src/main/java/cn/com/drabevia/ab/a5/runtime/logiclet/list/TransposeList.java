/*
 * Swaps the rows and columns of a table given as a list of rows, where each row is a List or an
 * object array. call checks that the input is a List and otherwise reports a ClassCastException
 * carrying this class name. transpose then builds a new list of String arrays, and call returns it
 * as resultList on the success end. The source list is only read.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.list;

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

@Logiclet(caption = "转置矩阵，行列交换", group = "List处理类组件/转置矩阵，行列交换", name = "TransposeList", level = Level.PLATFORM,
        inArgs = {@Parameter(caption = "入参List，格式为List<String[]>", name = "sourceList", required = false,
                description = "类型:List<String[]>，格式为:[[],[],[]]")},
        outArgs = {@Parameter(caption = "转置后的List", name = "resultList", required = false,
                description = "类型:List<String[]>,对原集合元素中的数组已进行行列转置")},
        out = {@End(name = End.EndType.SUCCESS, caption = "执行成功")})
public class TransposeList implements ILogiclet {

    // Map keys for the input and output lists.
    public static final String SOURCE_LIST = "sourceList";
    public static final String RESULT_LIST = "resultList";

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
        List<String[]> resultList = null;
        List sourceList = null;
        Object input = inArgMap.get(SOURCE_LIST);
        if (input instanceof List) {
            sourceList = (List) input;
        } else {
            callback.handleException(new ClassCastException(TransposeList.class.getName()));
            return;
        }

        resultList = transpose(sourceList);

        Map<String, Object> outArgMap = new HashMap<String, Object>();
        outArgMap.put(RESULT_LIST, resultList);


        // The result is built through setters here, with the same end name "success" that the
        // other list components pass to the constructor.
        ProcessResult lr = new ProcessResult();
        lr.setOutArgMap(outArgMap);
        lr.setEnd("success");
        callback.call(lr);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private List<String[]> transpose(List sourceList) {
        List<String[]> list = new ArrayList<String[]>();

        int hig = sourceList.size();//行号
        // The column count comes from the first row alone, so every later row needs at least that
        // many entries; extra entries in longer rows are dropped.
        int len = 0;
        if (sourceList.get(0) instanceof List) {
            len = ((List) (sourceList.get(0))).size();//列号
        } else {
            len = ((Object[]) (sourceList.get(0))).length;//列号
        }
        for (int i = 0; i < len; i++) {
            String[] des = new String[hig];
            for (int j = 0; j < hig; j++) {
                // Each row is checked separately, so Lists and arrays may be mixed within one
                // source list.
                if (sourceList.get(j) instanceof List) {
                    des[j] = ((List) sourceList.get(j)).get(i).toString();
                } else {
                    // Non-List rows are cast to Object[], which also covers String[] rows.
                    des[j] = ((Object[]) (sourceList.get(j)))[i].toString();
                }
            }
            list.add(des);

        }

        return list;
    }

}
