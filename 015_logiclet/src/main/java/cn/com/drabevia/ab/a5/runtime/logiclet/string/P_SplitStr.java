/*
 * Splits inStr into consecutive chunks of length characters and returns them as the list outStrs.
 * The last chunk holds whatever is left, so it can be shorter. An empty inStr and a length of 0 or
 * less are reported through the callback.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.string;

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
 * 分割字符串，固定长度截取
 */
@Logiclet(name = "P_SplitStr", caption = "定长分割字符串", group = "字符串处理类组件", description = "以固定长度分割字符串：例如 入参：aabbcc 分割长度为2 出参为 [aa,bb,cc]",
        level = Level.PLATFORM,
        inArgs = {
                @Parameter(name = "length", caption = "分割长度", editorArgs = "int"),
                @Parameter(name = "inStr", caption = "输入字符串", editorArgs = "String")
        }, outArgs = {
        @Parameter(name="outStrs",caption = "拆分后的字符串list", editorArgs = "List")
}, out = {
        @End(name = End.EndType.SUCCESS, caption = "成功"),
        @End(name = End.EndType.FAIL, caption = "失败") })
public class P_SplitStr implements ILogiclet {

    private static final String INSTR = "inStr";
    private static final String LENGTH = "length";
    private static final String OUTSTRS = "outStrs";

    @Override
    public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
        String inStr = (String)inArgMap.get(INSTR);
        // A missing length fails unboxing with a NullPointerException thrown out of call, before
        // the checks below run.
        int length = (int)inArgMap.get(LENGTH);
        if ((inStr == null) || ("".equals(inStr))) {
            callback.handleException(new IllegalArgumentException("入参inStr不能为空！"));
            return;
        }
        if (length <= 0) {
            callback.handleException(new IllegalArgumentException("入参length小于或者等于0！"));
            return;
        }
        List<String> resultList = new ArrayList();
        // For example, "aabbccd" with length 2 visits i = 0, 2, 4 and 6 and gives [aa, bb, cc, d].
        for (int i = 0; i < inStr.length(); i+=length) {
            int end = i+length;
            String piece = "";
            // The end is clamped so that the final, shorter chunk does not overrun the string.
            if (end >= inStr.length()) {
                piece = inStr.substring(i, inStr.length());
            } else {
                piece = inStr.substring(i, end);
            }
            resultList.add(piece);
        }
        // 返回
        Map<String, Object> outMap = new HashMap();
        outMap.put(OUTSTRS, resultList);
        ProcessResult lr = new ProcessResult();
        lr.setEnd("success");
        lr.setOutArgMap(outMap);
        callback.call(lr);
    }
}
