/*
 * Turns an eight-character yyyyMMdd string into capital Chinese numerals and returns the year,
 * month and day as separate strings. call checks that the input is a String of length 8 and hands
 * it to the static dateToChinese. It wraps the returned map under "dateMap" with end "success".
 * Any failure, including the length check, goes to callback.handleException instead. dateToChinese
 * uses no state besides the shared digit table, so it can be called directly, but it expects at
 * least eight characters.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.time;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.util.HashMap;
import java.util.Map;

@Logiclet(caption = "格式化大写日期",
        name = "DateToChinese",
        group = "时间判断类组件/时间格式化计算类/格式化大写日期",
        level = Level.PLATFORM,
        inArgs = {
                @Parameter(caption = "输入如\"19900101\"格式的日期字符串", name = "strDate", required = false, description = "类型:String，需要格式化的日期")},
        outArgs = {
                @Parameter(caption = "返回以month、year、date为key的Map,如:{month=零壹, year=壹玖玖零, date=零壹}", name = "dateMap", required = false, description = "类型:Map。")},
        out = {
                @End(name = End.EndType.SUCCESS, caption = "执行成功"),
        })
//大写日期
public class DateToChinese implements ILogiclet {
    // Index i holds the capital numeral for digit i, so a parsed digit from 0 to 9 indexes this
    // table directly.
    private static final char[] chineseDigit = {'零', '壹', '贰', '叁', '肆', '伍', '陆', '柒', '捌', '玖'};

    @Override
    public void call(java.util.Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
        String date = null;
        try {
            date = (String) inArgMap.get("strDate");
        } catch (ClassCastException e) {
            callback.handleException(e);
            return;
        }
        // Only the length is checked here. A non-digit character makes Integer.parseInt throw
        // NumberFormatException inside dateToChinese, and the catch below reports it.
        if (date != null && date.length() == 8) {
            Map<String, Object> outArgMap = new HashMap<>();
            Map<String, String> dateMap = null;
            try {
                dateMap = dateToChinese(date);
            } catch (Exception e) {
                callback.handleException(e);
                return;
            }
            outArgMap.put("dateMap", dateMap);
            ProcessResult lr = new ProcessResult();
            lr.setOutArgMap(outArgMap);
            lr.setEnd("success");
            callback.call(lr);
            return;
        } else {
            callback.handleException(new Exception("日期格式不正确"));
            return;
        }
    }

    // The day and the month are each built in their own buffer. The units numeral goes in first,
    // then the tens part is inserted in front of it.
    public static Map<String, String> dateToChinese(String s) throws Exception {
        Map<String, String> map = new HashMap<>();
        String year = s.substring(0, 4);
        String month = s.substring(4, 6);
        String date = s.substring(6);
        StringBuffer yearBuffer = new StringBuffer();
        StringBuffer monthBuffer = new StringBuffer();
        StringBuffer dateBuffer = new StringBuffer();

        // A units digit of 0 adds nothing, so "10" yields "壹拾" rather than "壹拾零".
        if (Integer.parseInt(date.substring(1)) > 0) {
            dateBuffer.insert(0, chineseDigit[Integer.parseInt(date.substring(1))]);
        }
        // A non-zero tens digit becomes its numeral followed by 拾, so "12" becomes "壹拾贰". A zero
        // tens digit is kept as 零, so "05" becomes "零伍" and "00" becomes "零".
        if (Integer.parseInt(date.substring(0, 1)) > 0) {
            dateBuffer.insert(0, chineseDigit[Integer.parseInt(date.substring(0, 1))] + "拾");
        } else {
            dateBuffer.insert(0, chineseDigit[Integer.parseInt(date.substring(0, 1))]);
        }
        map.put("date", dateBuffer.toString());

        if (Integer.parseInt(month.substring(1)) > 0) {
            monthBuffer.insert(0, chineseDigit[Integer.parseInt(month.substring(1))]);
        }
        if (Integer.parseInt(month.substring(0, 1)) > 0) {
            monthBuffer.insert(0, chineseDigit[Integer.parseInt(month.substring(0, 1))] + "拾");
        } else {
            monthBuffer.insert(0, chineseDigit[Integer.parseInt(month.substring(0, 1))]);
        }
        map.put("month", monthBuffer.toString());

        // Year digits are mapped one by one, with no 拾 or place words. Each numeral is inserted at
        // the front, working back from the last digit, so "1990" becomes "壹玖玖零".
        for (int i = 4; i > 0; i--) {
            yearBuffer.insert(0, chineseDigit[Integer.parseInt(year.substring(i - 1, i))]);
        }
        map.put("year", yearBuffer.toString());
        return map;
    }
}
