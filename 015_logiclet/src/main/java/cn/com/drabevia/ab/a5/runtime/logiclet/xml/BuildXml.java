/*
 * Turns a map supplied by the process into an XML string by handing the xmlDataMap and charset
 * inputs to XmlUtils.buildXml. It returns the text under "result" with the "success" end, while
 * cast errors, a missing map and any exception from the builder go to callback.handleException
 * instead.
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

@Logiclet(caption = "组件xml", group = "Xml解析类组件/组件xml", name = "BuildXml", level = Level.PLATFORM, 
inArgs = {
	@Parameter(caption = "xml组装对象", name = "xmlDataMap", required = false, description = "类型:Map<String,Object>"),
	@Parameter(caption = "xml头编解码类型", name = "charset", required = false, description = "类型:String")
}, 
outArgs = @Parameter(caption = "执行获取转换后的xml", name = "result", required = false, description = "类型:String"), out = { @End(name = End.EndType.SUCCESS, caption = "执行成功") })
public class BuildXml implements ILogiclet{

	@SuppressWarnings("unchecked")
	@Override
	public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
		
		Map<String, Object> xmlDataMap = null;
		String charset = null;
		try {
			// The unchecked cast only verifies that the value is a Map; its key and value types
			// are not checked here.
			xmlDataMap = (Map<String, Object>) inArgMap.get("xmlDataMap");
			// charset may be null; it is passed to the builder unchanged.
			charset = (String) inArgMap.get("charset");
		} catch (ClassCastException e) {
			callback.handleException(e);
			return;
		}
		if (xmlDataMap == null) {
			callback.handleException(new NullPointerException("入参为空!"));
			return;
		}

		String result = null;
		try {
			result = XmlUtils.buildXml(xmlDataMap, charset);
		} catch (Exception e) { 
			callback.handleException(e);
			return;
		}

		Map<String, Object> outMap = new HashMap<String, Object>();
		outMap.put("result", result);
		
		ProcessResult lr = new ProcessResult();
		lr.setOutArgMap(outMap);
		lr.setEnd("success");
		callback.call(lr);
	}
}
