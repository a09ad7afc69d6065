/*
 * Removes repeated entries from an array while keeping first-seen order. call turns each input
 * element into its string form, dealReparray filters out repeats with a linear list lookup, and
 * the trimmed survivors are returned as "result". Every failure, from a bad input type, an empty
 * input or the filtering, is passed to the callback rather than thrown.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.array;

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

/**
 * 清除数组重复数据
 *
 */
@Logiclet(caption = "清除数组中重复数据",
    group = "数组处理类组件/清除数组中重复数据",
    name = "DealRepArray",
    level = Level.PLATFORM,
    inArgs = {@Parameter(caption = "输入的字符串数组String[]",
                         name = "inStrArray",
                         required = false,
                         description = "类型:Object[]，含有重复数据的数组")},
    outArgs = {
               @Parameter(caption = "去重后的字符串数组String[]",
                   name = "result",
                   required = false,
                   description = "类型:Object[]，去除重复数据（留前面一个）后的数组")},
    out = {@End(name = End.EndType.SUCCESS, caption = "执行成功")})
public class DealRepArray implements ILogiclet {

    @SuppressWarnings("unchecked")
    @Override
    public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
        String[] inStrArray = null;
        try {
            // An input that is not an Object[], such as an int[], throws ClassCastException here,
            // and the catch below reports it.
            Object[] objArray = (Object[]) inArgMap.get("inStrArray");
            // Null and zero-length input both leave inStrArray null, so both end in the
            // empty-input error below.
            if (objArray != null && objArray.length != 0) {
                inStrArray = new String[objArray.length];
                for (int i = 0; i < objArray.length; i++) {
                    // Concatenating with an empty string gives each element's string form, and a
                    // null element becomes the text "null" rather than causing an error.
                    inStrArray[i] = objArray[i] + "";
                }
            }
        } catch (ClassCastException e) {
            callback.handleException(e);
            return;
        }
        if (inStrArray == null) {
            callback.handleException(new NullPointerException("输入的字符串不能为空！"));
            return;
        }
        String[] result = null;
        try {
            result = dealReparray(inStrArray);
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

    /**
     * 重复数据去重求唯一值
     * 输入一个数组
     * 返回无重复数据数组
     */
    public static String[] dealReparray(String[] arr) throws Exception {
        // list2.contains compares with equals and scans every value kept so far, so the pass is
        // quadratic in the array length and the first occurrence always wins.
        List list2 = new ArrayList();
        for (int i = 0; i < arr.length; i++) { // 循环传入的数组
            if (!list2.contains(arr[i])) { // 当list2中不包含数组中的数时
                list2.add(arr[i]); // 向list2中添加数据
            }
        }
        String[] array = new String[list2.size()]; // 定义一个新数组。长度为list2的长度
        for (int i = 0; i < list2.size(); i++) { // 循环list2，取出数并赋值给新数组
            // Trimming happens only while copying out, after repeats have been judged;
            // {"a","b","a"} gives {"a","b"}.
            array[i] = ((String) list2.get(i)).trim();
        }
        return array; // 返回新数组
    }
}
