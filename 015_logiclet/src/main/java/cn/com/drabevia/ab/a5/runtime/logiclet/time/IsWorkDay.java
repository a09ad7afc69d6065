/*
 * Decides whether a date string falls on a weekday and routes the flow to the "true" or "false"
 * end. call reads strDate and an optional format, parses strictly and hands the resulting Calendar
 * to the static isWorkDay. isWorkDay looks only at the day of the week, so holidays play no part.
 * Wrong argument types, a null date and unparseable text go to the callback's exception handler
 * instead of either end.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.time;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

/**
 * 判断是否是工作日
 */
@Logiclet(caption = "判断是否为工作日", group = "时间判断类组件/时间格式化计算类/判断是否为工作日", name = "IsWorkDay", level = Level.PLATFORM, inArgs = {@Parameter(caption = "日期字符串,输入格式为yyyyMMdd，yyyy-MM-dd等", name = "strDate", required = false, description = "类型:string，需要判断的日期字符串"), @Parameter(caption = "日期/时间格式", name = "format", required = false, description = "类型:string，判断的日期/时间格式")}, outArgs = {}, out = {@End(name = End.EndType.TRUE, caption = "是工作日"), @End(name = End.EndType.FALSE, caption = "不是工作日")})
public class IsWorkDay implements ILogiclet {

    @Override
    public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {

        String dateStr = null;
        String format = null;
        try {
            dateStr = (String) inArgMap.get("strDate");
            format = (String) inArgMap.get("format");
            // Only null falls back to yyyyMMdd; an empty format string is kept, and its pattern
            // consumes no input, so parsing then fails with a ParseException.
            if (format == null) {
                format = "yyyyMMdd";
            }
        } catch (ClassCastException e) {
            callback.handleException(e);
            return;
        }

        Boolean result = null;
        try {

            SimpleDateFormat sdf = new SimpleDateFormat(format);
            // Strict parsing rejects out-of-range fields; for example, "20230230" fails instead of
            // rolling over into March.
            sdf.setLenient(false);
            Calendar c = Calendar.getInstance();
            // A null strDate makes SimpleDateFormat.parse throw NullPointerException rather than
            // ParseException, so both are passed to the callback.
            c.setTime(sdf.parse(dateStr));

            result = IsWorkDay.isWorkDay(c);
        } catch (ParseException | NullPointerException e) {
            callback.handleException(e);
            return;
        }

        ProcessResult lr = new ProcessResult();
        // Every failure above returns early, so result is always set here and unboxing it cannot
        // meet null.
        if (result) {
            lr.setEnd("true");
        } else {
            lr.setEnd("false");
        }

        callback.call(lr);
    }

    /**
     * 按照周判断哪天为周末。
     */
    public static boolean isWorkDay(Calendar calendar) {

        // Calendar numbers SUNDAY as 1 and SATURDAY as 7, so only those two return false, and
        // Monday (2) to Friday (6) return true whatever the calendar's first-day-of-week setting.
        int n = calendar.get(Calendar.DAY_OF_WEEK);
        if (n == 1) {
            return false;
        } else if (n == 7) {
            return false;
        } else {
            return true;
        }
    }
}
