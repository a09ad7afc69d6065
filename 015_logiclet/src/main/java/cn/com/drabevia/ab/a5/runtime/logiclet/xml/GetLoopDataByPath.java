/*
 * Logiclet that reads the map input "xmlData" and the string input "path", hands both to
 * XmlUtils.getLoopDataByPath and returns whatever that call yields under the output key "result".
 * A wrong input type, a missing input or any exception from the utility call goes to
 * callback.handleException. The method then returns without calling callback.call.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.xml;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.utils.XmlUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 通过传入Path获取循环节点中的数据
 */
@Logiclet(caption = "通过传入Path获取循环节点数据"
        , group = "Xml解析类组件/通过传入Path获取循环节点数据"
        , name = "GetLoopDataByPath"
        , level = Level.PLATFORM
        , inArgs = {@Parameter(caption = "节点path路径", name = "path", required = false, description = "类型:String")
                   ,@Parameter(caption = "通过调用ParseXmlToData获取的xml对象", name = "xmlData", required = false, description = "类型:Map<String,Object>")}
        , outArgs = @Parameter(caption = "执行结果", name = "result", required = false, description = "类型:Object")
        , out = @End(name = End.EndType.SUCCESS, caption = "执行成功"))
public class GetLoopDataByPath implements ILogiclet {
    @Override
    public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
        Map<String,Object> xmlData = null;
        String path = null;

        try {
            // The generic cast is unchecked: at run time only the raw Map type is verified, so a
            // map with non-String keys is not rejected here.
            xmlData = (Map<String,Object>) inArgMap.get("xmlData");
            path = (String) inArgMap.get("path");
        } catch (ClassCastException e) {
            callback.handleException(e);
            return;
        }

        // Only null is rejected; an empty path string is passed on to XmlUtils unchanged.
        if (xmlData == null || path == null) {
            callback.handleException(new NullPointerException("入参为空!"));
            return;
        }

        Object result = null;

        try {
            result = XmlUtils.getLoopDataByPath(path,xmlData);
        } catch (Exception e) {
            callback.handleException(e);
            return;
        }

        Map<String, Object> outMap = new HashMap<>();
        // A null value returned by the utility is still stored under "result", and the step still
        // ends in success.
        outMap.put("result", result);

        ProcessResult lr = new ProcessResult();
        lr.setOutArgMap(outMap);
        lr.setEnd("success");
        callback.call(lr);
    }
}
