/*
 * Splits the running process into two branches at this node. It reads the current
 * ProcessInstanceThreadSegment from the LogicRealmTask context and looks up the node's "true" and
 * "false" successors in the process definition. New branches are always forked from the origin
 * segment. A segment that already is a fork just adds the "false" branch and continues itself by
 * the "true" end.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.basic;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessInstanceThreadSegment;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;

import java.io.IOException;
import java.util.Map;

@Logiclet(caption = "分支门",
          group = "基础门组件/分支门",
          name = "ForkGate",
          level = Level.PLATFORM,
          inArgs = {},
          outArgs = {},
          out = {@End(name = End.EndType.TRUE, caption = "原流程分支", description = "原流程分支"),
                 @End(name = End.EndType.FALSE, caption = "新流程分支", description = "新流程分支")})
public class ForkGate implements ILogiclet {

    @Override
    public void call(Map<String, Object> inputParams, Callback<ProcessResult> callback){
        ProcessInstanceThreadSegment pits = LogicRealmTask.getCurrent()
                .get(ProcessInstanceThreadSegment.class);
        //判断当前是否为原流程
        boolean isOrigin = pits.getOrigin() == null;
        ProcessInstanceThreadSegment originPITS = isOrigin ? pits : pits.getOrigin();
        //拿到分支门的两个出口节点
        String currentNodeId = pits.getCurrentNodeId();
        String trueNext = pits.getProcessDefinition().getOutNextMap(currentNodeId).get("true");
        String falseNext = pits.getProcessDefinition().getOutNextMap(currentNodeId).get("false");
        // If either exit is not wired, the result carries a "Null Next" exception instead of an
        // end.
        if (trueNext == null || falseNext == null){
            callback.call(new ProcessResult(new Exception("Null Next")));
        }else{
            try {
                //将原流程fork至falseNext
                originPITS.fork(falseNext);
                //若是原流程走至分支门，则再fork至trueNext
                if (isOrigin)
                    originPITS.fork(trueNext);
                else
                    callback.call(new ProcessResult("true"));
            } catch (IOException e) {
                // An IOException from fork is wrapped in the result rather than passed to
                // handleException.
                callback.call(new ProcessResult(e));
            }
        }
    }
}
