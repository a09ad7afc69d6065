/*
 * Logiclet that hands the "xmlString" input to XmlUtils.parseXmlToData and returns the resulting
 * Map under "result" with end "success". A wrong input type, a null input or a DocumentException
 * goes to callback.handleException, and the method returns before callback.call.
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

import org.dom4j.DocumentException;

@Logiclet(caption = "xml转换为Map对象"
        , group = "Xml解析类组件/xml转换为Map对象"
        , name = "ParseXmlToData"
        , level = Level.PLATFORM
        , inArgs = @Parameter(caption = "xml字符串", name = "xmlString", required = false, description = "类型:String，XML中的\"\"号须转译")
        , outArgs = @Parameter(caption = "获取xml转换后结果", name = "result", required = false, description = "类型:Map，xml转换的Map对象")
        , out = @End(name = End.EndType.SUCCESS, caption = "执行成功"))
public class ParseXmlToData implements ILogiclet {
    @Override
    public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
        String xmlString = null;

        try {
            xmlString = (String) inArgMap.get("xmlString");
        } catch (ClassCastException e) {
            callback.handleException(e);
            return;
        }

        // Only null is rejected; an empty string is left to XmlUtils.
        if (xmlString == null) {
            callback.handleException(new NullPointerException("入参为空!"));
            return;
        }

        Map<String,Object> result = null;

        try {
            // Only DocumentException is caught here. An unchecked exception from this call is not
            // routed to the callback and leaves call directly.
            result = XmlUtils.parseXmlToData(xmlString);
        } catch (DocumentException e) {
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
