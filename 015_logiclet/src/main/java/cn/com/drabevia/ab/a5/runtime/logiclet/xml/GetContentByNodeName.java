/*
 * Returns the text of the first element with a given tag name in an XML file. The "xml" input is
 * used as a file path, and the file is parsed with a DOM parser set to load no external entities
 * or DTDs. The first match below the document element is accepted only if it has at most one child
 * node, and its text content is returned under "content"; no match yields an empty string. Missing
 * inputs, parse and I/O failures and a non-leaf match are all reported through
 * callback.handleException.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.xml;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * File name: GetContentByNodeName.java
 * 
 * @Description: 逻辑组件将name精确匹配对应的节点的内容返回，匹配到第一个就返回。
 */
@Logiclet(
		caption = "根据给定的节点获取节点的内容", 
		group = "Xml解析类组件/根据给定的节点获取节点的内容", 
		name = "GetContentByNodeName", 
		level = Level.PLATFORM, 
		inArgs = {
                  @Parameter(caption = "xml 文件路径", name = "xml", required = false, description = "类型:String"),
                  @Parameter(caption = "需要解析的节点的名称", name = "nodeName", required = false, description = "类型:String，节点名称") 
                },
		outArgs = @Parameter(caption = "获取的节点的内容", name = "content", required = false, description = "类型:String，节点内容"),
		out = @End(name=End.EndType.SUCCESS, caption = "正常"))
public class GetContentByNodeName implements ILogiclet {

	@Override
	public void call(Map<String, Object> inputParams,
			Callback<ProcessResult> callback) {
		String xml = null;
		String nodeName = null;

		try {
			xml = (String) inputParams.get("xml");
			nodeName = (String) inputParams.get("nodeName");
		} catch (ClassCastException e) {
			callback.handleException(e);
			return;
		}

		// Null and empty inputs are both reported as a NullPointerException through the callback.
		if (xml == null || "".equals(xml)) {
            callback.handleException(new NullPointerException("xml is null"));
            return;
        }
		
        if (nodeName == null || "".equals(nodeName)) {
            callback.handleException(new NullPointerException("xPath is null"));
            return;
        }
        
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder domBuilder = null;
		Document doc = null;
		InputStream is = null;
		String content = "";
		try {
			factory.setValidating(true);
			// 不解析外部实体
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// setFeature throws ParserConfigurationException when the parser lacks a feature, and
			// the first catch below passes that on.
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			factory.setXIncludeAware(false);
			factory.setExpandEntityReferences(false);
			domBuilder = factory.newDocumentBuilder();
			// Any external entity or DTD the document refers to is replaced by empty input, so
			// parsing reads only the given file.
			domBuilder.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			is = new FileInputStream(xml);
			doc = domBuilder.parse(is);
			Element element = doc.getDocumentElement();
			// Searches the root's descendants in document order with an exact tag match; the root
			// element itself is never returned.
			NodeList list = element.getElementsByTagName(nodeName);
			// 未找到节点时返回空内容
			if (list.item(0) != null) {
				Node node = list.item(0);
				// For example, <a>x</a> and <a><b>x</b></a> both pass with content "x", but <a>
				// <b/> </a> has three children once whitespace text nodes are counted, and is
				// rejected.
				if (node.getChildNodes().getLength() <= 1) {
					content = node.getTextContent();
				} else {
					callback.handleException(new IllegalAccessException("the node is not leaf node"));
					return;
				}
			}
        } catch (ParserConfigurationException e) {
            callback.handleException(e);
            return;
        } catch (FileNotFoundException e) {
            callback.handleException(e);
            return;
        } catch (SAXException e) {
            callback.handleException(e);
            return;
        } catch (IOException e) {
            callback.handleException(e);
            return;
        } finally {
            // Closing runs on every path; a failure to close is reported and stops call before the
            // success result is sent.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                callback.handleException(e);
                return;
            }
        }
		
		// content stays empty when no element matched.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("content", content);
		
		ProcessResult lr = new ProcessResult();
		lr.setEnd("success");
		lr.setOutArgMap(map);
		callback.call(lr);
	}

}
