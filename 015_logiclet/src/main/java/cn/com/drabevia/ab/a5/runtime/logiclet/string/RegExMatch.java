/*
 * Tests whether a whole input string matches a regular expression and reports the answer by
 * choosing one of two exits. Both parameters are read from the argument map. A null for either, or
 * a pattern that fails to compile, goes to the callback's exception handler; otherwise the
 * callback gets a result naming the true or false exit.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.string;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * RegExMatch
 */
@Logiclet(caption = "正则表达式匹配", group = "字符串处理类组件/字符串判断/正则表达式匹配", name="RegExMatch", level = Level.PLATFORM,
    inArgs = {
        @Parameter(caption = "字符串", name = "input", required = false),
        @Parameter(caption = "正则表达式", name = "regex", required = false),
     },
    outArgs = {},
    out = { @End(name = End.EndType.TRUE, caption = "匹配"),
            @End(name = End.EndType.FALSE, caption = "不匹配") }
)
public class RegExMatch implements ILogiclet {
    @Override
    public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
        // 校验参数
        String input = (String) inArgMap.get("input");
        String regex = (String) inArgMap.get("regex");
        // 检查入参是否为空
        if (input == null) {
            // Each failure path hands an exception to the callback and returns, so the callback
            // sees exactly one outcome per invocation.
            callback.handleException(new IllegalArgumentException("RegExMatch入参input为空"));
            return;
        }
        if (regex == null) {
            callback.handleException(new IllegalArgumentException("RegExMatch入参regex为空"));
            return;
        }
        // 判断是否匹配
        try {
            // Pattern.matches needs the entire input to match, not just a substring: regex "b"
            // against "abc" gives false, while "a.c" against "abc" gives true.
            boolean match = Pattern.matches(regex, input);
            ProcessResult processResult = new ProcessResult(match ? "true" : "false");
            callback.call(processResult);
        } catch (PatternSyntaxException e) {
            callback.handleException(new IllegalArgumentException("RegExMatch入参regex语法错误"));
            return;
        }
    }
}
