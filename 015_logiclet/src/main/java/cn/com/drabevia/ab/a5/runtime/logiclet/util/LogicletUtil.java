/*
 * Runs a registered logiclet by name with positional arguments and returns its output map. invoke
 * looks up the logiclet and its registration info in the current context's LogicletRegistry and
 * binds the arguments to the declared input names in their declared order. It calls the logiclet
 * with a DefaultCallback and then rethrows any exception the logiclet reported.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.util;

import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.LogicletRegistry;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.model.LogicletInfo;
import cn.com.drabevia.ab.a5.runtime.utils.logiclet.ILogicletUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class LogicletUtil implements ILogicletUtil {


    /**
     * Creating the bean registers it with the static LogicletUtil of the utils package, so code
     * there can call other logiclets through it.
     */
    public LogicletUtil() {
        //注册该组件，用来调用其他组件
        cn.com.drabevia.ab.a5.runtime.utils.logiclet.LogicletUtil.register(this);
    }

    @Override
    public Map<String,Object> invoke(String logicletName, Object ... objects) throws Throwable {
        LogicletRegistry logicletRegistry= Context.getCurrent().get(LogicletRegistry.class);
        ILogiclet logiclet = logicletRegistry.getInstance(logicletName);
        if (logiclet==null){
            throw new Exception("组件"+logicletName+"不支持");
        }
        DefaultCallback<ProcessResult> callback = new DefaultCallback(null);
        List<LogicletInfo> list = logicletRegistry.getInfoList();
        LogicletInfo logicletInfo = list.parallelStream().filter(info->logicletName.equals(info.getName())).findAny().orElse(null);
        if (logicletInfo==null){
            throw new Exception("未找到组件"+logicletName+"相关注册信息");
        }
        List<LogicletInfo.Parameter> parameters = logicletInfo.getInArgs();
        Map<String,Object> inArgMap = new HashMap<>();
        // The count must match exactly; for example, a logiclet declaring shelfList and leafList
        // needs two arguments, and the first is bound to shelfList.
        if (parameters.size()!=objects.length){
            throw new Exception("组件"+logicletName+"入参个数与默认入参个数不一致");
        }
        for (int i = 0; i < parameters.size(); i++) {
            inArgMap.put(parameters.get(i).getName(), objects[i]);
        }
        try {
            logiclet.call(inArgMap,callback);
        }catch (Exception e){
            throw e;
        }
        Throwable throwable = callback.getThrowable();
        if (throwable!=null){
            throw throwable;
        }
        // Results are read right after call returns, so a logiclet that never calls back, or calls
        // back later, makes invoke return null.
        ProcessResult pr = callback.getT();
        if (pr!=null) {
            return pr.getOutArgMap();
        }
        return null;
    }
}
