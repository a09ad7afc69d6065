/*
 * Starts the logic file named by the lfcPath input as a sub-process of the current realm and
 * reports success to the caller straight away. The ProcessInstanceFactory comes from the current
 * Context and turns the path into a thread segment. A failure there ends the current realm task
 * with the exception instead of calling back. Once started, the sub-process reports errors by
 * ending the same captured task, either through the exception handler or through a result that
 * carries a throwable.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.processcontrol;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessInstanceFactory;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessInstanceThreadSegment;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.IExceptionHandler;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealm;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 动态调用逻辑文件
 */
@Logiclet(
    caption = "动态调用lfc", 
    group = "流程控制类", 
    name = "CallLfc", 
    level = Level.PLATFORM, 
    inArgs = { @Parameter(
        caption = "lfc路径", 
        name = "lfcPath", 
        required = false, 
        description = "传入LFC路径,执行逻辑"
    )},
    outArgs = { @Parameter(
            caption = "下达指令", 
            name = "issueCommand", 
            required = false, 
            description = "返回下达指令。"
        )},
    out = { @End(
        name = End.EndType.SUCCESS, 
        caption = "成功", 
        description = "正常出口"
    )}
)
public class CallLfc implements ILogiclet{
	
	private static final Log logger = LogFactory.getLog(CallLfc.class);
	
	private static final String LFC_PATH = "lfcPath";

	@Override
	public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
        // A missing lfcPath arrives as null and is passed on to the factory unchanged.
        String lfcPath= (String) inArgMap.get(LFC_PATH);
        ProcessInstanceFactory factory = Context.getCurrent().get(ProcessInstanceFactory.class);
        // Captured once here so that both handlers below end this node's task.
        LogicRealmTask currentTask = LogicRealmTask.getCurrent();
        ProcessInstanceThreadSegment pits = null;
        try {
        	pits = factory.pitsByGettingPIT(LogicRealm.getCurrent(), lfcPath);
		}catch (Exception e) {
			// Only the message is logged, not the stack trace. The task is then ended with the
			// exception and the method returns, so the node's callback is never called on this
			// path.
			logger.error(e.getMessage());
			LogicRealmTask.getCurrent().end(e);
			return;
		}
        IExceptionHandler exHandler = new IExceptionHandler() {

            @Override
            public void handleException(Throwable t) {
                // A null throwable ends the task normally through end() rather than with an error.
                if (t != null ) {
                    currentTask.end(t);
                } else {
                    currentTask.end();
                }
            }
        };
        
        pits.start(null, new Callback<ProcessResult>(exHandler) {
            @Override
            public void call(ProcessResult t) {
            	
                // Only failed results act here; a result without a throwable leaves the task
                // running and nothing is logged.
                if(t.getThrowable() != null) {
                    currentTask.end(t.getThrowable());
                    logger.error("ProcessEngine调用子流程【" + lfcPath + "】出现异常:" + t.getThrowable().getMessage());
                }
            }
        });
        // Sent whatever the sub-process later does; the flow engine lets the sub-process, started
        // in this node, run before the node takes this end.
        ProcessResult pr = new ProcessResult();
        pr.setEnd("success");
        callback.call(pr);
	}
}
