/*
 * Returns the number of days in the month that contains a given yyyyMMdd date, or in the current
 * month when the date is null or empty. call parses the date and lets Calendar compute the month's
 * actual maximum day. The count goes out under "days" with end "success". A date that cannot be
 * parsed goes to callback.handleException.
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
import java.util.Locale;
import java.util.Map;

@Logiclet(caption = "获取某月天数",
        name = "GetMaxDayOfMonth",
        group = "时间判断类组件/时间格式化计算类/获取某月天数",
        level = Level.PLATFORM,
        inArgs = {
                @Parameter(caption = "日期", name = "date", required = false, description = "类型:String（yyyyMMdd）")},
        outArgs = {
                @Parameter(caption = "当月天数", name = "days", required = false, description = "类型:String，表示天数")},
        out = {
                @End(name = End.EndType.SUCCESS, caption = "正常出口"),

        })
// 根据某月，返回该月的天数
public class GetMaxDayOfMonth implements ILogiclet {
    @Override
    public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
        try {
            String dateStr = (String) inArgMap.get("date");
            Date date;
            if (null == dateStr || dateStr.equals("")) {
                date = new Date();
            } else {

                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                // Lenient default parsing rolls over out-of-range fields, so "20230230" is read as
                // 2 March and yields 31.
                date = sdf.parse(dateStr);
            }
            Calendar c = Calendar.getInstance(Locale.CHINA);
            c.setTime(date);
            // getActualMaximum accounts for leap years, so "20240215" gives 29 and "20230215"
            // gives 28.
            int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
            Map<String, Object> outArgMap = new HashMap<String, Object>();
            outArgMap.put("days", days);
            callback.call(new ProcessResult("success", outArgMap));
        } catch (ParseException e) {
            callback.handleException(e);
        }
    }
}
