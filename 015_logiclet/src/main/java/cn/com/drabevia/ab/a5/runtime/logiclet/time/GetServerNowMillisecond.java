/*
 * Reports the server clock as epoch milliseconds: call ignores its input map, puts the current
 * time under "millisecond" in a new output map, attaches that map to a result and hands the result
 * to the callback, so it has no failure branch of its own.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.time;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 该逻辑组件用来获取服务端的当前时间的毫秒数。
 */

@Logiclet(caption = "获取当前服务器时间的毫秒数", group = "时间判断类组件/服务端时间获取类/获取当前服务器时间的毫秒数", name = "GetServerNowMillisecond", level = Level.PLATFORM, inArgs = {}, outArgs = {
        @Parameter(caption = "long 毫秒数", name = "millisecond", required = false), }, out = {
        @End(name = End.EndType.SUCCESS, caption = "成功"), })
public class GetServerNowMillisecond implements ILogiclet {

    @Override
    public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {

        ProcessResult processResult = new ProcessResult("success");
        Map<String, Object> outArgMap = new HashMap<String, Object>();
        // getTimeInMillis counts milliseconds since the epoch in UTC, so the value does not depend
        // on the server's time zone; it is stored as a boxed Long.
        outArgMap.put("millisecond", Calendar.getInstance().getTimeInMillis());
        processResult.setOutArgMap(outArgMap);
        callback.call(processResult);
    }
}
