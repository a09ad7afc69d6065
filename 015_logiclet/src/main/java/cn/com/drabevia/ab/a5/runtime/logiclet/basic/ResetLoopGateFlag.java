/*
 * LoopGate adds a loop log flag per index name on each element and removes it only when that loop
 * runs out. This gate has no inputs and instead calls removeLoopFlagWhenException, which takes no
 * loop name, then always reports success.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.basic;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.utils.LoopLogUtil;

import java.util.Map;

@Logiclet(caption = "重置循环门的循环日志标志位", group = "基础门组件/重置循环门的循环日志标志位", name = "ResetLoopGateFlag", level = Level.PLATFORM, inArgs = {}, outArgs = {}, out = @End(name = End.EndType.SUCCESS, caption = "成功"))
public class ResetLoopGateFlag implements ILogiclet {

    @Override
    public void call(Map<String, Object> inputParams, Callback<ProcessResult> callback) {
        LoopLogUtil.removeLoopFlagWhenException();
        callback.call(new ProcessResult("success"));
    }
}
