/*
 * Decides whether a date string exactly matches a SimpleDateFormat pattern and routes to a true or
 * false end instead of producing output values. call reads strDate and format and sends an empty
 * date to callback.handleException. It then asks isValidDate for a parse-and-reformat round trip.
 * Text that cannot be parsed counts as invalid, while pattern errors are reported as exceptions.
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
import java.util.Map;

@Logiclet(caption = "校验日期是否合法",
        name = "DateValidate",
        group = "时间判断类组件/时间格式化计算类/校验日期是否合法",
        level = Level.PLATFORM,
        inArgs = {
                @Parameter(caption = "需校验的日期", name = "strDate", required = false, description = "类型:String，需要校验的时间"),
                @Parameter(caption = "日期/时间格式", name = "format", required = false, description = "类型:string，是否满足的格式验证")},
        outArgs = {

        },
        out = {
                @End(name = End.EndType.TRUE, caption = "合法"),
                @End(name = End.EndType.FALSE, caption = "不合法"),
        }
)
//校验日期是否合法
public class DateValidate implements ILogiclet {

    @Override
    public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
        String strDate = null;
        String format = null;
        try {
            // A non-String value under either key throws ClassCastException here, which is
            // reported and ends the call.
            strDate = (String) inArgMap.get("strDate");
            format = (String) inArgMap.get("format");
        } catch (ClassCastException e) {
            callback.handleException(e);
            return;
        }
        // Only the date is checked for emptiness; a null format reaches the SimpleDateFormat
        // constructor, whose NullPointerException goes to the callback.
        if (StringConstants.isEmpty(strDate)) {
            callback.handleException(new NullPointerException("输入的字符为空"));
            return;
        }

        try {
            if (isValidDate(strDate, format)) {
                // The ProcessResult built from a string names the end taken, and no output map is
                // set.
                callback.call(new ProcessResult("true"));
            } else {
                callback.call(new ProcessResult("false"));
            }

        } catch (ParseException e) {
            callback.call(new ProcessResult("false"));
        } catch (IllegalArgumentException | NullPointerException e) {
            callback.handleException(e);
        }

    }

    private boolean isValidDate(String strDate, String format) throws ParseException {
        // 解析后再格式化，与原字符串一致即为合法
            SimpleDateFormat sdOut = new SimpleDateFormat(format);
            // Lenient parsing lets impossible fields roll over, and the comparison below then
            // catches them. Example: "20230230" with yyyyMMdd parses to 2 March and formats as
            // "20230302", so it is invalid.
            sdOut.setLenient(true);
            // Text that cannot be parsed at all throws ParseException, which goes to
            // the false end.
            Date date = sdOut.parse(strDate);
            // Exact string equality also rejects text that parses but is written differently.
            // Examples are "2023021", which reformats as "20230201", and text with trailing
            // characters, which are dropped on reformat.
            return strDate.equals(sdOut.format(date));
    }
}
