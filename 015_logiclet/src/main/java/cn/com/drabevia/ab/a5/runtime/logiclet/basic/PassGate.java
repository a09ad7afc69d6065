/*
 * Ignores its arguments and always answers with the "success" end, its only declared end, so the
 * flow passes straight through to the next step.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.basic;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.util.Map;

@Logiclet(caption = "穿透门", group = "基础门组件/穿透门", name = "PassGate", level = Level.PLATFORM, inArgs = {}, outArgs = {}, out = @End(name = End.EndType.SUCCESS, caption = "执行成功"))
public class PassGate implements ILogiclet {

    @Override
    public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
        callback.call(new ProcessResult("success"));
    }
}
