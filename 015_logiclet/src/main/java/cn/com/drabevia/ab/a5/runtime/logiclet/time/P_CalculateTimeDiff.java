/*
 * Computes how far dstTime lies after srcTime in a chosen unit and returns it as a long under
 * "result". Both times are yyyyMMddHHmmss strings, or yyyyMMdd dates taken as midnight. The unit
 * must be seconds, minutes, hours, days, months or years. Missing or empty arguments and unknown
 * units go to the callback's exception handler, while parse errors propagate out of call.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.time;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;

@Logiclet(name = "P_CalculateTimeDiff", caption = "参数化计算两个时间差值", group = "时间判断类组件", description = "根据输入的源日期时间,目的日期时间和单位进行计算目标时间比源时间大多少,单位支持秒,分钟,小时和天", level = Level.PLATFORM,

        inArgs = {@Parameter(name = "srcTime", caption = "源时间(YYYYMMDDHHMMSS)", editorArgs = "String"), @Parameter(name = "dstTime", caption = "目标时间(YYYYMMDDHHMMSS)", editorArgs = "String"), @Parameter(name = "timeUnit", caption = "时间单位(seconds/minutes/hours/days/months/years)", editorArgs = "String")},

        outArgs = {@Parameter(name = "result", caption = "计算出的差值", editorArgs = "long")},

        out = {@End(name = End.EndType.SUCCESS, caption = "成功"), @End(name = End.EndType.FAIL, caption = "失败")}

)
public class P_CalculateTimeDiff implements ILogiclet {

    private static final String SRCTIME = "srcTime";
    private static final String DSTTIME = "dstTime";
    private static final String TIMEUNIT = "timeUnit";
    private static final String RESULT = "result";


    // Runs call on sample input: both values are 8-digit dates padded to midnight, and going from
    // 2021-03-28 back to 2020-03-01 is one full year plus 27 days, so years gives -1.
    public static void main(String[] args) {
        Map<String, Object> inArgMap = new HashMap<String, Object>();
        inArgMap.put("srcTime", "20210328");
        inArgMap.put("dstTime", "20200301");
        inArgMap.put("timeUnit", "years");
        new P_CalculateTimeDiff().call(inArgMap, null);

    }

    @Override
    public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
        String srctime = (String) inArgMap.get(SRCTIME);
        String dsttime = (String) inArgMap.get(DSTTIME);
        String timeunit = (String) inArgMap.get(TIMEUNIT);

        if (srctime == null || "".equals(srctime)) {
            callback.handleException(new IllegalArgumentException("入参srctime不能为空！"));
            return;
        }

        if (dsttime == null || "".equals(dsttime)) {
            callback.handleException(new IllegalArgumentException("入参dsttime不能为空！"));
            return;
        }

        if (timeunit == null || "".equals(timeunit)) {
            callback.handleException(new IllegalArgumentException("入参timeunit不能为空！"));
            return;
        }

        // Padding applies only to exactly 8 characters; for example, "20081129" becomes
        // "20081129000000", and any other length must already match the 14-digit pattern.
        if (srctime.length() == 8) {
            srctime = srctime + "000000";
        }
        if (dsttime.length() == 8) {
            dsttime = dsttime + "000000";
        }
        long result;
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
        // Text that does not fit the pattern makes LocalDateTime.parse throw
        // DateTimeParseException, which is not caught, so it leaves call instead of reaching the
        // callback.
        LocalDateTime srcDataTime = LocalDateTime.parse(srctime, formatter);
        LocalDateTime destDataTime = LocalDateTime.parse(dsttime, formatter);

        // Units match case-sensitively, so "Days" falls through to the unsupported branch. between
        // counts only complete units and truncates toward zero, so 90 s apart is 1 in minutes, and
        // -1 when the two times are swapped.
        if (timeunit.equals("seconds")) {
            result = ChronoUnit.SECONDS.between(srcDataTime, destDataTime);
        } else if (timeunit.equals("minutes")) {
            result = ChronoUnit.MINUTES.between(srcDataTime, destDataTime);
        } else if (timeunit.equals("hours")) {
            result = ChronoUnit.HOURS.between(srcDataTime, destDataTime);
        } else if (timeunit.equals("days")) {
            result = ChronoUnit.DAYS.between(srcDataTime, destDataTime);
        } else if ("months".equals(timeunit)) {
            // Months count complete periods too: 20081129 to 20090128 is 1, because the second
            // month would end only on 20090129.
            result = ChronoUnit.MONTHS.between(srcDataTime, destDataTime);
        } else if ("years".equals(timeunit)) {
            result = ChronoUnit.YEARS.between(srcDataTime, destDataTime);
        } else {
            callback.handleException(new IllegalArgumentException("不支持的时间单位[" + timeunit + "]"));
            return;
        }

        /* 计算完毕 */
        Map<String, Object> outMap = new HashMap<String, Object>();
        // result is stored as a boxed Long, matching the declared long output.
        outMap.put(RESULT, result);

        ProcessResult lr = new ProcessResult();
        lr.setEnd("success");
        lr.setOutArgMap(outMap);
        callback.call(lr);
    }
}
