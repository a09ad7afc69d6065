/*
 * Pauses the flow for an optional number of milliseconds and then leaves by the success end. With
 * no blockTime it passes straight through. A zero or negative time, or an interrupted sleep, is
 * reported through handleException instead of an end. A blockTime that is not an Integer throws
 * ClassCastException out of call, outside any try block, rather than through the callback.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.basic;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Logiclet(caption = "阻塞门",
          group = "基础门组件/阻塞门",
          name = "BlockGate",
          level = Level.PLATFORM,
          inArgs = {@Parameter(caption = "阻塞时间（单位毫秒）", name = "blockTime", required = false, description = "类型:int")}, outArgs = {}, 
          out = {@End(name = End.EndType.SUCCESS, caption = "成功出口")})
public class BlockGate implements ILogiclet {

	// The logger is used only to record an interrupted sleep.
	private Log logger = LogFactory.getLog(BlockGate.class);

	@Override
	public void call(Map<java.lang.String,Object> inArgMap, Callback<ProcessResult> callback){
        // When the optional blockTime is absent, the gate does not wait.
        Object blockTimeArg = inArgMap.get("blockTime");
        if (blockTimeArg == null){
            callback.call(new ProcessResult("success"));
            return;
        }
        // The cast requires an Integer; for example, a Long or a String blockTime fails here.
        int blockTime = (Integer) blockTimeArg;
        // A value of 0 is rejected rather than treated as "no wait"; only an absent blockTime
        // skips the pause.
        if (blockTime <= 0){
            callback.handleException(new IllegalArgumentException("阻塞时间不能小于等于0"));
            return;
        }

        try {
            // The sleep holds the thread that is running this logiclet for the full duration.
            Thread.sleep(blockTime);
        } catch (InterruptedException e) {
            // When interrupted, the gate logs the exception, reports it, and returns without
            // calling the success end.
            logger.error(e.getMessage(), e);
            callback.handleException(e);
            Thread.interrupted();
            return;
        }
        callback.call(new ProcessResult("success"));
	}
}
