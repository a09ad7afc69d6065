/*
 * Invokes a registered logiclet by name with positional arguments. It looks up the instance and
 * its registration info in the LogicletRegistry of the current Context, and maps each argument to
 * the declared input parameter name at the same index. It then calls the logiclet with a
 * DefaultCallback, rethrows any throwable the callback recorded, or returns the out-arg map. The
 * constructor hands this bean to the static LogicletUtil in the utils package, so static callers
 * can reach it.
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

    public LogicletUtil(){
        cn.com.drabevia.ab.a5.runtime.utils.logiclet.LogicletUtil.register(this);
    }

    /**
     * 调用logiclet
     *
     * @param logicletName logiclet name
     * @param objects      参数的value
     * @return 返回值map
     */
    @Override
    public Map<String, Object> invoke(String logicletName, Object... objects) throws Throwable {
        LogicletRegistry logicletRegistry = Context.getCurrent().get(LogicletRegistry.class);
        ILogiclet logiclet = logicletRegistry.getInstance(logicletName);
        if (logiclet == null) {
            throw new Exception("组件" + logicletName + "不支持");
        }
        // The callback is read right after call returns, so a result or error is seen only if the
        // logiclet reports it before returning; otherwise null is returned.
        DefaultCallback<ProcessResult> callback = new DefaultCallback<>(null);
        List<LogicletInfo> list = logicletRegistry.getInfoList();
        LogicletInfo logicletInfo = list.parallelStream().filter(info -> logicletName.equals(info.getName())).findAny().orElse(null);
        if (logicletInfo == null) {
            throw new Exception("未找到组件" + logicletName + "相关注册信息");
        }
        List<LogicletInfo.Parameter> parameters = logicletInfo.getInArgs();
        Map<String, Object> inArgMap = new HashMap<>();
        // Counts must match exactly: for example, two declared in-args and three values throws,
        // because no defaults fill gaps.
        if (parameters.size() != objects.length) {
            throw new Exception("组件" + logicletName + "入参个数与默认入参个数不一致");
        }
        for (int i = 0; i < parameters.size(); i++) {
            inArgMap.put(parameters.get(i).getName(), objects[i]);
        }
        try {
            logiclet.call(inArgMap, callback);
        } catch (Exception e) {
            throw e;
        }
        // Errors reported through handleException are rethrown as they are, not wrapped.
        Throwable throwable = callback.getThrowable();
        if (throwable != null) {
            throw throwable;
        }
        ProcessResult pr = callback.getT();
        if(pr != null) {
            return pr.getOutArgMap();
        }
        return null;
    }
}
