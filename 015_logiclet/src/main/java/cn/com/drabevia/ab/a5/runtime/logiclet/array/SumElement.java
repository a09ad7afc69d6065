/*
 * Adds every element of the "inArr" array as a BigDecimal and returns the total as a String under
 * "result" with the "success" end. Any failure, including a wrong input type, goes to
 * callback.handleException, and then no result is sent.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.array;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * 对数组中的元素求和
 */
@Logiclet(
        caption = "数组所有元素之和",
        group = "数组处理类组件/数组所有元素之和",
        name = "SumElement",
        level = Level.PLATFORM,
        inArgs = {
                @Parameter(caption = "入参数组,要求其元素为数字类型的字符串，如:13.3", name = "inArr", required = false, description = "类型:String[]，数组元素为数字"),
        },
        outArgs = {
                @Parameter(caption = "将数组中的元素相加获取的总和字符串", name = "result", required = false, description = "类型:String，得到的总和字符串")
        },
        out = {
                @End(name = End.EndType.SUCCESS, caption = "执行成功")
        })
public class SumElement implements ILogiclet {

    @Override
    public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
        Object[] objArr = null;
        String result = null;
        try {
            // Any Object[] is accepted, not only String[]. A missing key leaves null, which makes
            // addElement throw NullPointerException; the catch below reports it.
            objArr = (Object[]) inArgMap.get("inArr");
            result = addElement(objArr);
        } catch (ClassCastException e) {
            callback.handleException(e);
            return;
        } catch (Exception e) {
            callback.handleException(e);
            return;
        }

        ProcessResult lr = new ProcessResult();

        Map<String, Object> outArgMap = new HashMap<String, Object>();
        outArgMap.put("result", result);
        lr.setOutArgMap(outArgMap);
        lr.setEnd("success");

        callback.call(lr);
    }

    // Each element is turned into text by concatenation and then parsed, so Integer 5 and String
    // "13.3" both work and sum to "18.3". An empty array returns "0", and a null or non-numeric
    // element throws NumberFormatException.
    public static String addElement(Object[] arr) throws Exception {
        // BigDecimal keeps decimal digits exact, so "0.1" plus "0.2" sums to "0.3".
        BigDecimal sum = new BigDecimal("0");

        for (int i = 0; i < arr.length; i++) {
            BigDecimal element = new BigDecimal(arr[i] + "");
            sum = sum.add(element);
        }
        return String.valueOf(sum);
    }
}
