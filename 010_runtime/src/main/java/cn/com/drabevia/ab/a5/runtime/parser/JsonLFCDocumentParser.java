/*
 * Builds a LogicFlowControl from a JSON flow definition read from a stream. parse reads the whole
 * stream into a string and sets the flow's path, start node, exception proxy, log level and server
 * flag. It then reads the flow-level input, output and evaluated internal variables. Three private
 * helpers each turn one node array ("component", "lfc", "csd") into component elements on the same
 * lfc object. The end nodes are registered next, and init is called only after everything has been
 * added.
 */
package cn.com.drabevia.ab.a5.runtime.parser;

import cn.com.drabevia.ab.a5.runtime.annotation.parser.Parser;
import cn.com.drabevia.ab.a5.runtime.annotation.parser.ParserType;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.data.dnc.DataNameCollection;
import cn.com.drabevia.ab.a5.runtime.engine.expression.IExpressionEngine;
import cn.com.drabevia.ab.a5.runtime.lfc.ArgElement;
import cn.com.drabevia.ab.a5.runtime.lfc.CSDComponentElement;
import cn.com.drabevia.ab.a5.runtime.lfc.LfcComponentElement;
import cn.com.drabevia.ab.a5.runtime.lfc.LogicFlowControl;
import cn.com.drabevia.ab.a5.runtime.lfc.LogicletComponentElement;
import cn.com.drabevia.ab.a5.runtime.resource.IDocumentParser;
import cn.com.drabevia.ab.a5.runtime.utils.FileStreamUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 此类用于json形式的lfc配置文件的解析,lfc文件内容包括流程控制的数据和各节点功能
 *
 *
 */
@Parser(documentClass = LogicFlowControl.class, type = ParserType.JSON)
public class JsonLFCDocumentParser implements IDocumentParser<LogicFlowControl> {

	/**
	 * logger
	 */
	private static Log logger = LogFactory.getLog(JsonLFCDocumentParser.class);

	/**
	 * @see cn.com.drabevia.ab.a5.runtime.resource.IDocumentParser#parse(java.lang.String, java.io.InputStream)
	 */
	@SuppressWarnings({ "unchecked" })
	@Override
	public LogicFlowControl parse(String path, InputStream in) throws IOException {
		logger.info("+++++++++++++++++++jsonLFC解析开始！lfc路径："+path);

		LogicFlowControl lfc = null;
		String lfcJsonString =FileStreamUtil.readJsonString(in);
		JSONObject lfcObject = JSON.parseObject(lfcJsonString);
		lfc = new LogicFlowControl();
		lfc.setPath(path);
		// Missing "start" or "exceptionProxy" keys come back from getString as null and are stored
		// as null.
		lfc.setStartNodeId(lfcObject.getString("start"));
		lfc.setExceptionProxyId(lfcObject.getString("exceptionProxy"));


		// A missing flow-level logLevel is stored as an empty string rather than null.
		lfc.setLogLevel(lfcObject.getString("logLevel") != null ? lfcObject.getString("logLevel") : "");

		DataNameCollection dnc = new DataNameCollection();
		if(lfcObject.containsKey("dataBasket")){
			JSONObject dncObject = lfcObject.getJSONObject("dataBasket");
			JSONArray ades = dncObject.getJSONArray("ade");
			for(int i=0;i<ades.size();i++){
				dnc.getAdeNameList().add(((JSONObject)ades.get(i)).getString("name"));
			}

		}

		String runOnServer = lfcObject.getString("runOnServer");
		// Only the text "true", in any letter case, turns on server execution; any other value or
		// an absent key leaves the setter uncalled.
		if("true".equalsIgnoreCase(runOnServer)){
			lfc.setRunOnServer(true);
		}

		// inArgs, outArgs and internalVars, each with an "arg" array, are read without presence
		// checks, so the document must contain all three.
		JSONObject inArgs = lfcObject.getJSONObject("inArgs");
		JSONArray ins = inArgs.getJSONArray("arg");
		for(int i=0;i<ins.size();i++){
			JSONObject inArg = (JSONObject) ins.get(i);
			ArgElement ae = new ArgElement();
			ae.setCaption(inArg.getString("caption"));
			ae.setName(inArg.getString("name"));
			// The JSON "value" of an argument is kept unevaluated as its content.
			ae.setContent(inArg.getString("value"));
			lfc.addInArg(ae);
		}

		JSONObject outArgs = lfcObject.getJSONObject("outArgs");
		JSONArray outs = outArgs.getJSONArray("arg");
		for(int i=0;i<outs.size();i++){
			JSONObject outArg = (JSONObject) outs.get(i);
			ArgElement ae = new ArgElement();
			ae.setCaption(outArg.getString("caption"));
			ae.setName(outArg.getString("name"));
			ae.setContent(outArg.getString("value"));
			lfc.addOutArg(ae);
		}
		JSONObject internalVarsObject = lfcObject.getJSONObject("internalVars");
		JSONArray internalVars = internalVarsObject.getJSONArray("arg");
		for(int j=0;j<internalVars.size();j++){
			JSONObject internalVar = (JSONObject)internalVars.get(j);
			String value = internalVar.getString("value");
			// Values that are null, empty or the literal text "null" are skipped, so those
			// variables never enter the var map.
			if(value!=null&&!"".equals(value)&&!"null".equals(value)){
				try {
					// The expression engine comes from the current Context, so parse must run
					// where that Context provides an IExpressionEngine; the evaluated result, not
					// the raw text, is stored under the variable name.
					IExpressionEngine expression = Context.getCurrent().get(IExpressionEngine.class);
					lfc.addVarMap(internalVar.getString("name"), expression.evaluate(value));
				} catch (Exception e) {
					// Any evaluation failure surfaces as the IOException that parse declares,
					// carrying only the message text.
					throw new IOException(e.getMessage());
				}
			}
		}
		// Elements are added in this order: logic components, then sub-flow nodes, then csd nodes.
		parseComponents(lfc, lfcObject);//logicle component 节点配置信息的解析
		parseLFC(lfc, lfcObject);//lfc component 的加载相关信息
		parseCsd(lfc, lfcObject);//csd 节点配置信息的解析
		// The "end" array is required; each entry maps an end node id to its name.
		JSONArray endArry = lfcObject.getJSONArray("end");
		for(int i=0;i<endArry.size();i++){
			JSONObject end = endArry.getJSONObject(i);
			lfc.addEndValue(end.getString("id"), end.getString("name"));
		}

		lfc.init();
		logger.info("+++++++++++++++++++jsonLFC解析结束！"+lfc);
		return lfc;
	}



	/**
	 * csd节点信息配置的解析，构建CSDComponentElement并将其添加到lfc中
	 * @param lfc
	 * @param lfcObject LFC配置文件
	 */
	private void parseCsd(LogicFlowControl lfc, JSONObject lfcObject) {
		// The "csd" array must be present, even if empty.
		JSONArray csdObject = lfcObject.getJSONArray("csd");

		for(int i=0;i<csdObject.size();i++){
			JSONObject csdJsonObject = csdObject.getJSONObject(i);
			CSDComponentElement csdCE = new CSDComponentElement();
			csdCE.setCaption(csdJsonObject.getString("caption"));
			csdCE.setName(csdJsonObject.getString("name"));

			// The header text must be present; its first and last characters are dropped, commas
			// become colons, and the tokens are paired, e.g. "{a:1,b:2}" gives "a:1,b:2", then
			// "a:1:b:2", then [a,1,b,2], then a→1 and b→2; any quote characters stay part of keys
			// and values.
			String header = csdJsonObject.getString("header");
			header = header.substring(1,header.length()-1);
			String[] split = header.replace(",", ":").split(":");
			// The bound length-1 with a step of two drops a final unpaired token, e.g. [a,1,b]
			// yields only a→1.
			for(int j = 0 ; j< split.length-1 ; j+=2){
					csdCE.getHeader().put(split[j], split[j+1]);
			}


			csdCE.setId(csdJsonObject.getString("id"));
			csdCE.setMethod(csdJsonObject.getString("method"));
			csdCE.setStyle(csdJsonObject.getString("style"));
			// csd nodes read their display id from "show_id", while the other node types use
			// "showId"; missing ids become empty strings.
			csdCE.setShowId(csdJsonObject.getString("show_id")==null?"":csdJsonObject.getString("show_id"));
			String csdUrl = csdJsonObject.getString("csdUrl");
			String urlPattern = csdJsonObject.getString("urlPattern");

			csdCE.setUrlPattern(urlPattern);
			csdCE.setCsdUrl(csdUrl);

			// The body is parsed as a JSON object and converted into a Map; without a body the
			// request body setter is never called.
			String inArgs = csdJsonObject.getString("body");
			if(null!=inArgs) {
                JSONObject jsonArray = JSONObject.parseObject(inArgs);
                Map<String, Object> params = JSONObject.parseObject(jsonArray.toJSONString(), new TypeReference<Map<String, Object>>(){});
				csdCE.setRequestBody(params);
			}

			// Each csd node gets exactly one output argument, named "response", whose content is
			// the node's "response" text.
			ArgElement ae = new ArgElement();
			ae.setName("response");
			ae.setContent(csdJsonObject.getString("response"));
			csdCE.addOutArg(ae);



			// "out" maps each branch name to its next node id, and "exception" gives the node to
			// jump to on failure; both are required.
			JSONArray outs = csdJsonObject.getJSONArray("out");
			for(int j=0;j<outs.size();j++){
				JSONObject out = outs.getJSONObject(j);
				csdCE.addOutNext(out.getString("name"), out.getString("next"));
			}
			JSONObject exception = csdJsonObject.getJSONObject("exception");
			csdCE.setExceptionNext(exception.getString("next"));

			lfc.addComponentElement(csdCE);
		}
	}

	/**
	 * lfc节点配置信息的解析，构建LfcComponentElement并将其添加到lfc中
	 * @param lfc
	 * @param lfcObject LFC配置文件
	 */
	private void parseLFC(LogicFlowControl lfc, JSONObject lfcObject) {
		JSONArray lfcs = lfcObject.getJSONArray("lfc");
		for(int i=0;i<lfcs.size();i++){
			JSONObject lfcEle = lfcs.getJSONObject(i);
			LfcComponentElement ce = new LfcComponentElement();
			ce.setId(lfcEle.getString("id"));
			// A missing showId is stored as an empty string.
			ce.setShowId(lfcEle.getString("showId")==null?"":lfcEle.getString("showId"));
			ce.setPath(lfcEle.getString("lfcPath"));
			ce.setCaption(lfcEle.getString("caption"));

			ce.setDescription(lfcEle.getString("description"));

			String runType = lfcEle.getString("runType");
			// getLongValue yields 0 for a missing timeout, so only a positive timeout and a
			// present runType override the element's defaults.
			long timeout = lfcEle.getLongValue("timeout");
			if (runType != null){
				ce.setRunType(runType);
			}
			if (timeout > 0){
				ce.setTimeout(timeout);
			}

			// Sub-flow nodes need inArgs, outArgs (each with "arg"), out and exception.
			JSONObject inArgsObject = lfcEle.getJSONObject("inArgs");
			JSONArray inArgs = inArgsObject.getJSONArray("arg");
			for(int j=0;j<inArgs.size();j++){
				JSONObject inArg = inArgs.getJSONObject(j);
				ArgElement ae = new ArgElement();
				ae.setCaption(inArg.getString("caption"));
				ae.setName(inArg.getString("name"));
				ae.setContent(inArg.getString("value"));
				ce.addInArg(ae);
			}
			JSONObject outArgsObject = lfcEle.getJSONObject("outArgs");
			JSONArray outArgs = outArgsObject.getJSONArray("arg");
			for(int k=0;k<outArgs.size();k++){
				JSONObject outArg = outArgs.getJSONObject(k);
				ArgElement ae = new ArgElement();
				ae.setCaption(outArg.getString("caption"));
				ae.setName(outArg.getString("name"));
				ae.setContent(outArg.getString("value"));
				ce.addOutArg(ae);
			}
			JSONArray outs = lfcEle.getJSONArray("out");
			for(int l=0;l<outs.size();l++){
				JSONObject out = outs.getJSONObject(l);
				ce.addOutNext(out.getString("name"), out.getString("next"));
			}

			JSONObject exception = lfcEle.getJSONObject("exception");
			ce.setExceptionNext(exception.getString("next"));

			// A mapping is added only when both keys exist, with lfcPath passed first and
			// mappingPath second.
			if(lfcEle.containsKey("mappingPath") && lfcEle.containsKey("lfcPath")){
				String source = lfcEle.getString("mappingPath");
				String target = lfcEle.getString("lfcPath");

				ce.addMapping(target, source);
			}

			lfc.addComponentElement(ce);
		}
	}

	/**
	 * component节点信息配置的解析，构建LogicletComponentElement并将其添加到lfc中
	 * @param lfc
	 * @param lfcObject LFC配置文件
	 */
	private void parseComponents(LogicFlowControl lfc, JSONObject lfcObject) {
		JSONArray componentObject = lfcObject.getJSONArray("component");
		for(int i=0;i<componentObject.size();i++){
			JSONObject component = componentObject.getJSONObject(i);
			LogicletComponentElement ce = new LogicletComponentElement();
			ce.setId(component.getString("id"));
			ce.setShowId(component.getString("showId")==null?"":component.getString("showId"));
			ce.setCaption(component.getString("caption"));
			ce.setName(component.getString("name"));
			ce.setDescription(component.getString("description"));

			// A missing node log level is stored as an empty string.
			ce.setLogLevel(component.getString("logLevel") != null ? component.getString("logLevel") : "");

			String runType = component.getString("runType");
			// As with sub-flow nodes, a missing or non-positive timeout and an absent runType
			// leave the element defaults in place.
			long timeout = component.getLongValue("timeout");
			if (runType != null){
				ce.setRunType(runType);
			}
			if (timeout > 0){
				ce.setTimeout(timeout);
			}

			JSONObject inArgs = component.getJSONObject("inArgs");
			JSONArray args = inArgs.getJSONArray("arg");
			for(int j=0;j<args.size();j++){
				JSONObject inArg = args.getJSONObject(j);
				ArgElement ae = new ArgElement();
				ae.setCaption(inArg.getString("caption"));
				ae.setName(inArg.getString("name"));
				ae.setContent(inArg.getString("value"));
				// Component arguments, unlike flow-level and sub-flow arguments, carry their own
				// log level, which defaults to an empty string.
				ae.setLogLevel(inArg.getString("logLevel") != null ? inArg.getString("logLevel") : "");
				ce.addInArg(ae);
			}
			JSONObject outArgs = component.getJSONObject("outArgs");
			JSONArray outArgArr = outArgs.getJSONArray("arg");
			for(int k=0;k<outArgArr.size();k++){
				JSONObject outArg = outArgArr.getJSONObject(k);
				ArgElement ae = new ArgElement();
				ae.setCaption(outArg.getString("caption"));
				ae.setName(outArg.getString("name"));
				ae.setContent(outArg.getString("value"));
				ae.setLogLevel(outArg.getString("logLevel") != null ? outArg.getString("logLevel") : "");
				ce.addOutArg(ae);
			}
			JSONArray outs = component.getJSONArray("out");
			for(int l=0;l<outs.size();l++){
				JSONObject out = outs.getJSONObject(l);
				// Branch names map to next node ids; the "exception" object that follows is
				// required.
				ce.addOutNext(out.getString("name"), out.getString("next"));
			}

			JSONObject exception = component.getJSONObject("exception");
			ce.setExceptionNext(exception.getString("next"));

			lfc.addComponentElement(ce);
		}
	}


}
