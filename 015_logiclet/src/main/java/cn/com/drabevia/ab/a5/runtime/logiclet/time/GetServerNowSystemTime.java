/*
 * Returns the server's current time as a string under "result" and ends on "success". When the
 * optional format argument is absent or empty, the string is the epoch-millisecond count in
 * decimal. Otherwise the time is rendered with that SimpleDateFormat pattern. A non-String format
 * goes to the callback's exception handler and stops the call.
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
import java.util.HashMap;
import java.util.Map;

/**
 * 获取当前服务器系统时间
 */
@Logiclet(caption = "获取服务器当前时间", group = "时间判断类组件/服务端时间获取类/获取服务器当前时间", name = "GetServerNowSystemTime", level = Level.PLATFORM, inArgs = {@Parameter(caption = "时间输出格式字符串，如yyyyMMddHHmmss", name = "format", required = false, description = "类型:String，时间输出的格式")}, outArgs = {@Parameter(caption = "获取服务器当前时间字符串", name = "result", required = false, description = "类型:string，将服务器当前时间按格式输出")}, out = {@End(name = End.EndType.SUCCESS, caption = "执行成功")})
public class GetServerNowSystemTime implements ILogiclet {

    @Override
    public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {

        String format = null;
        String result = null;
        try {
            format = (String) inArgMap.get("format");
        } catch (ClassCastException e) {
            callback.handleException(e);
            return;
        }
        // Both null and "" choose the numeric form; for example, a time 1.5 s after the epoch
        // yields "1500".
        if (format == null || format.equals("")) {
            result = Long.toString(Calendar.getInstance().getTime().getTime());
        } else {
            // The pattern uses the JVM's default time zone and locale, and an invalid pattern
            // makes this constructor throw IllegalArgumentException, which is not caught here;
            // with "yyyyMMddHHmmss", 09:30:05 on 29 Nov 2008 becomes "20081129093005".
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            result = sdf.format(Calendar.getInstance().getTime());
        }

        ProcessResult lr = new ProcessResult();
        Map<String, Object> outArgMap = new HashMap<String, Object>();
        outArgMap.put("result", result);
        lr.setOutArgMap(outArgMap);
        lr.setEnd("success");
        callback.call(lr);
    }
}
