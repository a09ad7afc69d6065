/*
 * Adds a whole number of days to a yyyyMMdd date and returns the new date in the same format under
 * "result". A missing or empty date is reported to the callback as IllegalArgumentException. days
 * defaults to 0 when absent and may be negative to move backwards. A ParseException from the date
 * also goes to the callback.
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
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 在日期后加天数，返回新的日期
 */
@Logiclet(name = "P_CalculateDate", caption = "在日期后加天数，返回新的日期", group = "时间判断类组件", description = "一个日期往后加一个天数,得到一个新日期 支持格式: \"20081129\"", level = Level.PLATFORM,

        inArgs = {@Parameter(name = "date", caption = "输入的日期", editorArgs = "String"), @Parameter(name = "days", caption = "添加的天数", editorArgs = "long")},

        outArgs = {@Parameter(name = "result", caption = "添加之后新的日期", editorArgs = "String")},

        out = {@End(name = End.EndType.SUCCESS, caption = "成功"), @End(name = End.EndType.FAIL, caption = "失败")}

)
public class P_CalculateDate implements ILogiclet {

    private static final String DATE = "date";
    private static final String DAYS = "days";
    private static final String RESULT = "result";

    @Override
    public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
        String date = (String) inArgMap.get(DATE);
        Object dayStr = inArgMap.get(DAYS);

        if (date == null || "".equals(date)) {
            callback.handleException(new IllegalArgumentException("入参date不能为空！"));
            return;
        }

        int days = 0;
        if (dayStr != null) {
            // Any value whose toString is an int literal works, such as Long 5 or "5"; text that
            // is not an int, including values beyond int range, throws NumberFormatException out
            // of call rather than to the callback.
            days = Integer.valueOf(dayStr.toString());
        }

        // Trimming comes after the emptiness check, so an all-blank date passes the check and then
        // fails parsing with a ParseException.
        date = date.trim();

        SimpleDateFormat sd = null;
        try {
            // The formatter is lenient by default, so overflowing fields roll over: "20081131"
            // parses as 1 Dec 2008.
            sd = new SimpleDateFormat("yyyyMMdd");
            Date inputDate = sd.parse(date);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(inputDate);
            // Calendar.add carries across month and year ends; for example, "20081129" plus 3 days
            // gives "20081202".
            calendar.add(Calendar.DATE, days);
            /* 计算完毕 */
            String addAfterDate = sd.format(calendar.getTime());
            Map<String, Object> outMap = new HashMap<String, Object>();
            outMap.put(RESULT, addAfterDate);

            ProcessResult lr = new ProcessResult();
            lr.setEnd("success");
            lr.setOutArgMap(outMap);
            callback.call(lr);

        } catch (ParseException e) {
            callback.handleException(e);
            return;
        }
    }
}
