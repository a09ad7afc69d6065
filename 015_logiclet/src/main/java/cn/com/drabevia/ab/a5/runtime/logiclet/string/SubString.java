/*
 * Cuts a substring out of a source string as a platform logiclet. The begin and end positions
 * arrive as decimal strings. call reads sourceString, beginIndex and endIndex from the argument
 * map and parses both positions with Integer.parseInt. It applies String.substring and returns the
 * piece under "newString" with end "success". Any exception on that path goes to
 * callback.handleException, including a wrong type, a null value, a non-numeric position or an
 * out-of-range position.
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
 * 截取字符串
 */
@Logiclet( //
        group = "字符串处理类组件/jdk功能及扩展/截取指定开始位置和结束位置的字符串", //
        name = "SubString", //
        caption = "截取指定开始位置和结束位置的字符串", //
        level = Level.PLATFORM, //
        inArgs = { //
                @Parameter(name = "sourceString", caption = "源字符串", required = false, description = "类型:String"),
                @Parameter(name = "beginIndex", caption = "开始位置", required = false, description = "类型:String"),
                @Parameter(name = "endIndex", caption = "结束位置", required = false, description = "类型:String") //
        }, //
        outArgs = { //
        @Parameter(name = "newString", caption = "截取的字符串", required = false, description = "类型:String") //
}, out = { //
                @End(name = End.EndType.SUCCESS, caption = "成功")
        } //
)

/**
 * 已支持参数和结果
 */
public class SubString implements ILogiclet {
    // These constants hold the map keys for the input and output arguments. Renaming a value
    // changes the key that the logiclet reads or writes.
    private static final String beginIndex = "beginIndex";
    private static final String endIndex = "endIndex";
    private static final String newString = "newString";
    private static final String sourceString = "sourceString";

    @Override
    public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {

        String value;
        try {
            // 注意入参出参类型
            String begin = (String) inArgMap.get(beginIndex);

            String end = (String) inArgMap.get(endIndex);

            // For example, source "abcdef" with begin "1" and end "4" yields "bcd". The end index
            // is exclusive, and begin equal to end yields "".
            String source = (String) inArgMap.get(sourceString);

            // 可能抛出异常
            value = source.substring(Integer.parseInt(begin), Integer.parseInt(end));
        } catch (Exception e) {
            // Catching Exception covers ClassCastException, NumberFormatException,
            // NullPointerException and StringIndexOutOfBoundsException alike, so call always ends
            // in exactly one callback method.
            callback.handleException(e);
            return;
        }

        // 组装返回值
        Map<String, Object> outArgMap = new HashMap<String, Object>();
        outArgMap.put(newString, value);

        // This constructor sets the end name and the output map in one step, where the sibling
        // logiclets use separate setters.
        ProcessResult pr = new ProcessResult("success", outArgMap);

        // 结束组件
        callback.call(pr);
    }

}
