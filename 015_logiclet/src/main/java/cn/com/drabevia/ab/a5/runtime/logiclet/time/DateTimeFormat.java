/*
 * Reformats a date/time string from one SimpleDateFormat pattern to another as a logiclet. call
 * reads strDate, format and destFormat from the input map, parses the text with the source pattern
 * and formats it with the target pattern. The result goes to the callback under "formatted" with
 * end "success". Each error path calls callback.handleException and returns, so a run either
 * reports a result or an exception, never both. When destFormat is missing, a fourteen-digit
 * timestamp pattern is used instead.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.time;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.logiclet.constants.StringConstants;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@Logiclet(
        caption = "日期时间格式化",
        name = "DateTimeFormat",
        group = "时间判断类组件/时间格式化计算类/日期时间格式化",
        level = Level.PLATFORM,
        inArgs = {
                @Parameter(caption = "日期/时间字符串", name = "strDate", required = false, description = "类型:String，源时间"),
                @Parameter(caption = "原日期/时间格式", name = "format", required = false, description = "类型:string，原日期格式"),
                @Parameter(caption = "要转成的时间格式", name = "destFormat", required = false, description = "类型:string，需要转变成的日期格式")},
        outArgs = {
                @Parameter(caption = "格式化后的字符串", name = "formatted", required = false, description = "类型:String，转换后的时间字符串")},
        out = {
                @End(name = End.EndType.SUCCESS, caption = "正常"),
        }
)
//日期时间格式化
public class DateTimeFormat implements ILogiclet {

    @Override
    public void call(Map<String, Object> inputParams, Callback<ProcessResult> callback) {
        String strDate = null;
        String srcFormat = null;
        String destFormat = null;
        try {
            // A non-String value under any of the three keys throws ClassCastException here. That
            // exception is reported and the call ends before any parsing.
            strDate = (String) inputParams.get("strDate");
            srcFormat = (String) inputParams.get("format");
            destFormat = (String) inputParams.get("destFormat");
            if (null == destFormat || destFormat.equals("")) {
                destFormat = "yyyyMMddHHmmss";// 默认目标格式
            }
        } catch (ClassCastException e) {
            callback.handleException(e);
            return;
        }

        // Only the source text and the source pattern are checked. destFormat has already been
        // given its default, so it never needs checking.
        if (StringConstants.isEmpty(strDate) || StringConstants.isEmpty(srcFormat)) {
            callback.handleException(new NullPointerException("输入的字符为空"));
            return;
        }

        // 使用SimpleDateFormat进行格式化
        try {
            SimpleDateFormat sdIn = new SimpleDateFormat(srcFormat);
            SimpleDateFormat sdOut = new SimpleDateFormat(destFormat);
            // parse reads from the start of the text and ignores any trailing characters, throwing
            // ParseException only when nothing can be parsed. Default lenient mode rolls over
            // out-of-range fields. Example: "2024-03-05" with "yyyy-MM-dd" and the default target
            // gives "20240305000000".
            Date date = sdIn.parse(strDate);
            String formatted = sdOut.format(date);
            Map<String, Object> outMap = new HashMap<String, Object>();
            outMap.put("formatted", formatted);
            ProcessResult lr = new ProcessResult();
            lr.setOutArgMap(outMap);
            lr.setEnd("success");
            callback.call(lr);
        } catch (ParseException e) {
            callback.handleException(e);
        }

    }
}
