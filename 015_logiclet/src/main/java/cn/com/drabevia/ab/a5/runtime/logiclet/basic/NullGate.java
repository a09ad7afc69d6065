/*
 * Ends the current logic realm by calling die() on it and never calls the callback, so no end is
 * reported. It declares no inputs, outputs or ends.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.basic;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealm;

import java.util.Map;

@Logiclet(caption = "空门", group = "基础门组件/空门", name = "NullGate", level = Level.PLATFORM, inArgs = {}, outArgs = {}, out = {})
public class NullGate implements ILogiclet {

    @Override
    public void call(Map<String, Object> inputParams, Callback<ProcessResult> callback) {
        LogicRealm.getCurrent().die();
    }
}
