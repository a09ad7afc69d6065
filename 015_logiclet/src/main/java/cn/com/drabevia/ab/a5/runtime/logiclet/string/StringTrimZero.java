/*
 * Strips repeated copies of one character from the left end, the right end or both ends of a
 * string, as a platform logiclet. call reads inStr, the first char of ch and the direction LR from
 * the argument map. It passes them to trimZero and returns the trimmed string under "result" with
 * end "success". Every runtime error from reading the arguments or from trimming goes to
 * callback.handleException. trimZero never trims a string below one character, so the last char
 * survives even when it matches.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.string;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@Logiclet(group = "字符串处理类组件/字符串处理/去除字符串前后字符", name = "StringTrimZero", caption = "去除字符串前后字符", //
        level = Level.PLATFORM, //
        inArgs = { //
                @Parameter(name = "inStr", caption = "输入字符串", required = false, description = "类型:String"),
                @Parameter(name = "ch", caption = "去除字符", required = false, description = "类型:Char，要删除的字符串，也可以输入字符串形式"),
                @Parameter(name = "LR", caption = "去除左边还是右边字符，此处输入\"L\"或\"l\":删除左边字符，输入\"R\"或\"r\":删除右边字符，输入\"LR\"或\"lr\":删除左边和右边字符", required = false, description = "类型:String") //
        }, outArgs = { //
        @Parameter(name = "result", caption = "执行结果", required = false, description = "类型:String") //
}, out = { //
                @End(name = End.EndType.SUCCESS, caption = "执行成功") //
        })
public class StringTrimZero implements ILogiclet {

    @Override
    public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {

        String inStr = null;
        Character ch = null;
        String LR = null;
        String result = null;

        try {
            inStr = (String) inArgMap.get("inStr");
            // Only the first character of ch is used, so "0abc" trims '0'. A missing ch throws
            // NullPointerException and an empty one throws StringIndexOutOfBoundsException.
            // Both are caught here and passed to the callback.
            ch = ((String) inArgMap.get("ch")).charAt(0);
            LR = (String) inArgMap.get("LR");
        } catch (RuntimeException e) {
            callback.handleException(e);
            return;
        }

        try {
            // A null inStr or LR is not checked; it fails inside trimZero and goes to the callback.
            result = trimZero(inStr, ch, LR);
        } catch (IOException | RuntimeException e) {
            callback.handleException(e);
            return;
        }

        ProcessResult lr = new ProcessResult();
        Map<String, Object> outArgMap = new HashMap<String, Object>();
        outArgMap.put("result", result); // 执行完的结果

        lr.setOutArgMap(outArgMap);
        lr.setEnd("success");
        callback.call(lr);
    }

    /**
     * <p>
     * description: 去除字符串某一边的指定字符<br>
     * 输入为空时会异常，需要在写组件是加异常处理<br>
     * </p>
     *
     * @param inStr 输入字符串
     * @param ch    去除字符
     * @param LR    去除左边还是右边字符，"l\L":删除左边字符，"r\R":删除右边字符，"lr\LR":删除左边和右边<br>
     */
    public String trimZero(String inStr, char ch, String LR) throws IOException {
        // Lower-casing with a fixed locale makes "L", "R" and "LR" match "l", "r" and "lr"
        // whatever the default locale is. A null LR throws NullPointerException here. Any other
        // value matches no branch, and inStr is returned unchanged.
        LR = LR.toLowerCase(Locale.ENGLISH);
        if (LR.equals("l")) {
            // 删除最左边字符
            while (true) {
                // 只剩一个字符时停止
                if (inStr.length() == 1)
                    break;
                // An empty inStr is not length 1, so charAt(0) throws
                // StringIndexOutOfBoundsException, which call forwards. For example, "000" with
                // '0' goes to "00", then "0", and stops.
                if (ch == inStr.charAt(0)) {
                    inStr = inStr.substring(1, inStr.length());// 去除第一个字符
                } else {
                    break;
                }
            }
        }
        // After the "l" branch finishes, this "r" check cannot match as well, so a single
        // direction trims one end only.
        if (LR.equals("r")) {
            // 删除最右边字符
            while (true) {
                // 只剩一个字符时停止
                if (inStr.length() == 1)
                    break;
                // 减1，是因为字符串从0开始，而长度不是
                int lastCharPos = inStr.length() - 1;
                // For example, "1200" with '0' goes to "120", then "12", and then stops because
                // '2' differs from '0'.
                if (ch == inStr.charAt(lastCharPos)) {
                    inStr = inStr.substring(0, lastCharPos);
                } else {
                    break;
                }
            }
        }
        // Both ends are handled by recursing with "l" and then "r". For example, "00120" with '0'
        // becomes "120" and then "12".
        if (LR.equals("lr") || LR.equals("LR")) {
            // 删除最左边字符
            inStr = trimZero(inStr, ch, "l");
            // 删除最右边字符
            inStr = trimZero(inStr, ch, "r");
        }
        return inStr;
    }
}
