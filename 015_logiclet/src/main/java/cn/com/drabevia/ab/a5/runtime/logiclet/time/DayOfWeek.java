/*
 * Gives the weekday of a yyyyMMdd date as a string, from "1" for Monday to "7" for Sunday. call
 * reads strDate and sends an empty one to callback.handleException. It then parses the date, reads
 * Calendar.DAY_OF_WEEK, remaps it and returns it under "weekDay" with end "success". Parse
 * failures are also reported through handleException.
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
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@Logiclet(caption = "获取星期几",
        name = "DayOfWeek",
        group = "时间判断类组件/时间格式化计算类/获取星期几",
        level = Level.PLATFORM,
        inArgs = {
                @Parameter(caption = "日期/时间字符串", name = "strDate", required = false, description = "类型:String，源时间 , 格式为yyyyMMdd")},
        outArgs = {
                @Parameter(caption = "string", name = "weekDay", required = false, description = "返回星期几")},
        out = {
                @End(name = End.EndType.SUCCESS, caption = "正常出口"),
        }
)
//获取星期几
public class DayOfWeek implements ILogiclet {

    @Override
    public void call(Map<String, Object> inputParams, Callback<ProcessResult> callback) {
        String strDate = null;

        try {
            strDate = (String) inputParams.get("strDate");
        } catch (ClassCastException e) {
            callback.handleException(e);
            return;
        }
        if (StringConstants.isEmpty(strDate)) {
            callback.handleException(new NullPointerException("输入的字符为空"));
            return;
        }

        // Default SimpleDateFormat parsing is lenient. An impossible date such as "20230230" rolls
        // over to 2 March instead of failing, and trailing characters are ignored.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date date = null;
        try {
            date = sdf.parse(strDate);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // Calendar numbers the days from Sunday as 1 to Saturday as 7. Subtracting 1 gives
            // Monday 1 to Saturday 6 and Sunday 0, and that 0 is then moved to 7. Example:
            // "20240101" is a Monday with DAY_OF_WEEK 2, so the output is "1".
            int week_index = cal.get(Calendar.DAY_OF_WEEK) - 1;
            if (week_index < 0) {
                week_index = 0;
            } else if (week_index == 0) {
                week_index = 7;
            }
            Map<String, Object> outMap = new HashMap<String, Object>();
            // Concatenating with "" stores the weekday number as a String.
            outMap.put("weekDay", week_index + "");
            ProcessResult lr = new ProcessResult();
            lr.setOutArgMap(outMap);
            lr.setEnd("success");
            callback.call(lr);
        } catch (ParseException e) {
            callback.handleException(e);
        }

    }
}
