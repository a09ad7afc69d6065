/*
 * Parses an XML string taken from the input map, runs an XPath query over it with dom4j, and
 * returns the text of one matched node through the callback. The call reads its three inputs,
 * builds a document with a SAXReader, selects the matching nodes, picks the one at the requested
 * index and reports it under "result". A missing XML string or a parse failure goes to the
 * callback's exception handler and ends the call before any result is sent.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.xml;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * 利用XPath语句获取xml中某一节点的内容
 */
@Logiclet(caption = "利用XPath语句获取xml中某一节点的内容", group = "Xml解析类组件/利用XPath语句获取xml中某一节点的内容", name = "SearchXmlByXPath", level = Level.PLATFORM, inArgs = {
		@Parameter(caption = "String 待查询的xml文本", name = "xmlString", required = false),
		@Parameter(caption = "String xpath文本", name = "xPathString", required = false),
		@Parameter(caption = "int 查询到的多个节点中要访问的节点的index,如果只有唯一节点,此值]输入0", name = "index", required = false) }, outArgs = {
				@Parameter(caption = "String 查询到的最终节点的文本", name = "result", required = false) }, out = {
						@End(name = End.EndType.SUCCESS, caption = "成功") })
public class SearchXmlByXPath implements ILogiclet {

	@Override
	public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
		String xmlString = (String) inArgMap.get("xmlString");
		String xPathString = (String) inArgMap.get("xPathString");
		// An absent "index" reads as 0, the first node.
		int index = inArgMap.get("index") == null ? 0 : (Integer) inArgMap.get("index");
		Document dom = null;
		try {
			SAXReader reader = new SAXReader();
			// external entities and external DTDs are not resolved
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// The features are set before reading so that they govern the parse; a SAXException
			// thrown by any of these setters reaches the callback in the same way as a parse
			// error.
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			if (xmlString == null) {
				callback.handleException(new IllegalArgumentException("xmlString is null"));
				return;
			}
			// Trimming removes leading whitespace, which would otherwise come before an XML
			// declaration and make the parse fail.
			dom = reader.read(new StringReader(xmlString.trim()));
		} catch (DocumentException de) {

			callback.handleException(de);
			return;
		} catch (SAXException se) {
			callback.handleException(se);
			return;
		}
		List listNodes = dom.selectNodes(xPathString);
		// Index 0 is the first match in document order; for example, if //item has three matches,
		// index 2 picks the third.
		Object searchResult = listNodes.get(index);
		String nodeString = null;
		// An element yields its text content and an attribute yields its value, while any other
		// kind of node, such as a text or comment node, leaves result null.
		if (Element.class.isInstance(searchResult)) {
			nodeString = Element.class.cast(searchResult).getText();
		} else if (Attribute.class.isInstance(searchResult)) {
			nodeString = Attribute.class.cast(searchResult).getValue();
		}
		Map<String, Object> outMap = new HashMap<String, Object>();
		outMap.put("result", nodeString);
		ProcessResult processResult = new ProcessResult();
		processResult.setOutArgMap(outMap);
		// "success" is the only end this method reports through call.
		processResult.setEnd("success");
		callback.call(processResult);
	}
}
