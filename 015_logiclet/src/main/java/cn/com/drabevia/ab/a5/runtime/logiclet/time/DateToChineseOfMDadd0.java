/*
 * Follows the same logiclet flow as the plain capital-date converter. call requires a String of
 * length 8, runs the static dateToChinese on it and returns the map under "dateMap" with end
 * "success". Any failure goes to callback.handleException. The conversion differs only in how the
 * day and month are prefixed: round tens get a leading 零, and the month has its own rule when its
 * tens digit is zero.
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

@Logiclet(caption = "格式化大写日期(月日前加”零“)",
        name = "DateToChineseOfMDadd0",
        group = "时间判断类组件/时间格式化计算类/格式化大写日期(月日前加”零“)",
        level = Level.PLATFORM,
        inArgs = {
                @Parameter(caption = "输入如\"19900101\"格式的日期字符串", name = "strDate", required = false, description = "类型:String")},
        outArgs = {
                @Parameter(caption = "返回以month、year、date为key的Map,如:{month=零壹, year=壹玖玖零, date=零壹}", name = "dateMap", required = false, description = "类型:Map。")},
        out = {
                @End(name = End.EndType.SUCCESS, caption = "成功"),
        })
// 大写日期(月日前加”零“)
public class DateToChineseOfMDadd0 implements ILogiclet {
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
        // NumberFormatException inside dateToChinese, which is reported through the catch below.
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

    public static Map<String, String> dateToChinese(String s) throws Exception {
        Map<String, String> map = new HashMap<>();
        String year = s.substring(0, 4);
        String month = s.substring(4, 6);
        String date = s.substring(6);

        StringBuffer yearBuffer = new StringBuffer();
        StringBuffer monthBuffer = new StringBuffer();
        StringBuffer dateBuffer = new StringBuffer();

        // The units numeral is inserted first, and only when it is non-zero. The branches that
        // follow insert the tens part in front of it.
        if (Integer.parseInt(date.substring(1)) > 0) {
            dateBuffer.insert(0, chineseDigit[Integer.parseInt(date.substring(1))]);
        }
        // The tens digit has three cases. A round ten gets a leading 零, so "10" becomes "零壹拾" and
        // "20" becomes "零贰拾". Any other non-zero tens digit becomes its numeral plus 拾, so "15"
        // becomes "壹拾伍". A zero tens digit adds 零, so "05" becomes "零伍" and "00" becomes "零".
        if (Integer.parseInt(date.substring(0, 1)) > 0 && Integer.parseInt(date.substring(1)) == 0) {
            dateBuffer.insert(0, "零" + chineseDigit[Integer.parseInt(date.substring(0, 1))] + "拾");
        } else if (Integer.parseInt(date.substring(0, 1)) > 0) {
            dateBuffer.insert(0, chineseDigit[Integer.parseInt(date.substring(0, 1))] + "拾");
        } else {
            dateBuffer.insert(0, chineseDigit[Integer.parseInt(date.substring(0, 1))]);
        }
        map.put("date", dateBuffer.toString());

        if (Integer.parseInt(month.substring(1)) > 0) {
            monthBuffer.insert(0, chineseDigit[Integer.parseInt(month.substring(1))]);
        }
        // For tens digit 1 the month follows the day rule. "10" becomes "零壹拾", while "11" and "12"
        // become "壹拾壹" and "壹拾贰".
        if (Integer.parseInt(month.substring(0, 1)) > 0 && Integer.parseInt(month.substring(1)) == 0) {
            monthBuffer.insert(0, "零" + chineseDigit[Integer.parseInt(month.substring(0, 1))] + "拾");
        } else if (Integer.parseInt(month.substring(0, 1)) > 0) {
            monthBuffer.insert(0, chineseDigit[Integer.parseInt(month.substring(0, 1))] + "拾");
        } else if (Integer.parseInt(month.substring(1)) < 3 && Integer.parseInt(month.substring(0, 1)) == 0) {
            monthBuffer.insert(0, chineseDigit[Integer.parseInt(month.substring(0, 1))]);
        }
        map.put("month", monthBuffer.toString());

        // Year digits are mapped one by one without place words, working back from the last digit,
        // so "1990" becomes "壹玖玖零".
        for (int i = 4; i > 0; i--) {
            yearBuffer.insert(0, chineseDigit[Integer.parseInt(year.substring(i - 1, i))]);
        }
        map.put("year", yearBuffer.toString());
        return map;
    }
}
