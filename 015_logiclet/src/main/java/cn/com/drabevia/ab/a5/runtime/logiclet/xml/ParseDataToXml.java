/*
 * Logiclet that turns the Map input "xmlData" into an XML string through XmlUtils.parseDataToXml,
 * passing the optional "charset" input along, and returns the string under "result". Input and
 * conversion failures go to callback.handleException. They stop the method before callback.call,
 * so only a successful conversion yields a ProcessResult with end "success".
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

@Logiclet(caption = "解析Map"
        , group = "Xml解析类组件/解析Map"
        , name = "ParseDataToXml"
        , level = Level.PLATFORM
        , inArgs = {@Parameter(caption = "xml对象", name = "xmlData", required = false, description = "类型:Map<String,Object>")
        ,@Parameter(caption = "xml头编解码类型", name = "charset", required = false, description = "类型:String")}
        , outArgs = @Parameter(caption = "解析对象后的xml结果", name = "result", required = false, description = "类型:String")
        , out = @End(name = End.EndType.SUCCESS, caption = "执行成功"))
public class ParseDataToXml implements ILogiclet {
    @Override
    public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
        Map<String,Object> xmlData = null;
        String charset = null;

        try {
            xmlData = (Map<String,Object>) inArgMap.get("xmlData");
            // The charset is not validated. When it is absent, it reaches XmlUtils as null.
            charset = (String) inArgMap.get("charset");
        } catch (ClassCastException e) {
            callback.handleException(e);
            return;
        }

        // Only xmlData is required; a missing charset does not stop the step.
        if (xmlData == null) {
            callback.handleException(new NullPointerException("入参为空!"));
            return;
        }

        String result = null;

        try {
            // Any exception from the conversion, checked or unchecked, is caught and reported to
            // the callback.
            result = XmlUtils.parseDataToXml(xmlData,charset);
        } catch (Exception e) {
            callback.handleException(e);
            return;
        }

        Map<String, Object> outMap = new HashMap<>();
        outMap.put("result", result);

        ProcessResult lr = new ProcessResult();
        lr.setOutArgMap(outMap);
        lr.setEnd("success");
        callback.call(lr);
    }
}
