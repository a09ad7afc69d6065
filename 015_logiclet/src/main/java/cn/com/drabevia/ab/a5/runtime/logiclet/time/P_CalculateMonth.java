/*
 * Shifts a yyyyMMdd date by a number of months and returns the new yyyyMMdd string under "result",
 * ending on "success". A missing or empty date, and any exception raised while parsing or
 * computing, go to the callback's exception handler.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.time;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@Logiclet(name = "P_CalculateMonth", caption = "日期计算", group = "时间判断类组件", description = "日期按月计算 ", level = Level.PLATFORM,

        inArgs = {@Parameter(name = "date", caption = "起始日期", editorArgs = "String"), @Parameter(name = "months", caption = "需要加的月数", editorArgs = "int")},

        outArgs = {@Parameter(name = "result", caption = "相加后的月数", editorArgs = "String")},

        out = {@End(name = End.EndType.SUCCESS, caption = "成功"), @End(name = End.EndType.FAIL, caption = "失败")}

)
public class P_CalculateMonth implements ILogiclet {

    private static final String DATE = "date";
    private static final String MONTHS = "months";
    private static final String RESULT = "result";

    @Override
    public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
        String date = (String) inArgMap.get(DATE);
        // months must be supplied as an Integer; the cast and unboxing run before the date check
        // and outside the try, so their exceptions are not passed to the callback.
        int months = (Integer) inArgMap.get(MONTHS);

        if (date == null || "".equals(date)) {
            callback.handleException(new IllegalArgumentException("入参date不能为空！"));
            return;
        }

        // Whitespace is trimmed after the emptiness check, so a blank date reaches parse and fails
        // there.
        date = date.trim();

        SimpleDateFormat sd = new SimpleDateFormat("yyyyMMdd");
        try {
            Date inputDate = sd.parse(date);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(inputDate);
            // Calendar.add clamps the day to the target month's length, so "20230131" plus 1 month
            // gives "20230228", and a negative months value moves back.
            calendar.add(Calendar.MONTH, months);
            /* 计算完毕 */
            String result = sd.format(calendar.getTime());
            Map<String, Object> outMap = new HashMap<String, Object>();
            outMap.put(RESULT, result);

            ProcessResult lr = new ProcessResult();
            lr.setEnd("success");
            lr.setOutArgMap(outMap);
            callback.call(lr);
        } catch (Exception e) {
            callback.handleException(e);
            return;
        }
    }
}
