/*
 * Returns the characters of inStr from start up to, but not including, end in outStr. Only an
 * empty inStr is reported through the callback.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.string;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.util.HashMap;
import java.util.Map;

/**
 * 截取固定区间位置的子串
 */
@Logiclet(name = "P_SubStr", caption = "字符串截取", group = "字符串处理类组件", description = "获取输入字符串的子串,取start到end-1的子串",
        level = Level.PLATFORM,
        inArgs = {
                @Parameter(name = "end", caption = "结束位置", editorArgs = "int"),
                @Parameter(name = "start", caption = "开始位置", editorArgs = "int"),
                @Parameter(name = "inStr", caption = "输入字符串", editorArgs = "String")
        }, outArgs = {
        @Parameter(name="outStr",caption = "截取后的字符串", editorArgs = "String")
}, out = {
        @End(name = End.EndType.SUCCESS, caption = "成功"),
        @End(name = End.EndType.FAIL, caption = "失败") })
public class P_SubStr implements ILogiclet {

    private static final String INSTR = "inStr";
    private static final String START = "start";
    private static final String END = "end";
    private static final String OUTSTR = "outStr";

    @Override
    public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
        String inStr = (String)inArgMap.get(INSTR);
        // A missing start or end fails unboxing with a NullPointerException thrown out of call.
        int start = (int)inArgMap.get(START);
        int end = (int)inArgMap.get(END);
        if ((inStr == null) || ("".equals(inStr))) {
            callback.handleException(new IllegalArgumentException("入参inStr不能为空！"));
            return;
        }
        // 返回
        Map<String, Object> outMap = new HashMap();
        // Neither index is range-checked. A start below 0, an end past the length, or a start
        // greater than end makes substring throw StringIndexOutOfBoundsException out of call. For
        // example, "abcdef" with start 2 and end 4 gives "cd".
        outMap.put(OUTSTR, inStr.substring(start,end));
        ProcessResult lr = new ProcessResult();
        lr.setEnd("success");
        lr.setOutArgMap(outMap);
        callback.call(lr);
    }
}
