/*
 * Reads an XML file from a filesystem path, evaluates an XPath expression against it and returns
 * the text of the first matching node as the "content" output. The inputs are checked first. The
 * file is then parsed into a namespace-aware DOM, and the expression is compiled and evaluated as
 * a node set. Any failure, from a wrong input type to an I/O, parse or XPath error, goes to
 * callback.handleException, and the method returns without calling callback.call. On success, a
 * ProcessResult with end "success" is delivered.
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
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

@Logiclet(caption = "根据给定的XPath获取节点的内容"
        , group = "Xml解析类组件/根据给定的XPath获取节点的内容"
        , name = "GetContentByXPath"
        , level = Level.PLATFORM
        , inArgs = {@Parameter(caption = "xml文件路径", name = "xml", required = false, description = "类型:String")
        , @Parameter(caption = "xPath规则的表达式", name = "xPath", required = false, description = "类型:String")}
        , outArgs = @Parameter(caption = "根据给定的XPath获取的节点的内容", name = "content", required = false, description = "类型:String，节点内容")
        , out = @End(name = End.EndType.SUCCESS, caption = "正常"))
public class GetContentByXPath implements ILogiclet {

    @Override
    public void call(Map<String, Object> inputParams, Callback<ProcessResult> callback) {
        String xml = null;
        String xPath = null;
        try {
            xml = (String) inputParams.get("xml");
            xPath = (String) inputParams.get("xPath");
        } catch (ClassCastException e) {
            callback.handleException(e);
            return;
        }
        // An empty path is rejected in the same way as null, and both are reported as
        // NullPointerException.
        if (xml == null || "".equals(xml)) {
            callback.handleException(new NullPointerException("xml is null"));
            return;
        }
        if (xPath == null || "".equals(xPath)) {
            callback.handleException(new NullPointerException("xPath is null"));
            return;
        }
        String content = "";
        // Try-with-resources closes the stream on every path. An IOException raised while closing
        // is handled by the IOException clause below.
        try (FileInputStream in = new FileInputStream(xml)) {
            InputSource inputSource = new InputSource(in);
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            // These three settings keep the parser from resolving external general or parameter
            // entities and from fetching external DTDs, so only the file's own content is read.
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dbf.setXIncludeAware(false);
            Document doc = dbf.newDocumentBuilder().parse(inputSource);
            XPathFactory factory = XPathFactory.newInstance();
            XPath path = factory.newXPath();
            XPathExpression expression = path.compile(xPath);
            // Only the first node of the set is used; later matches are ignored.
            NodeList list = (NodeList) expression.evaluate(doc, XPathConstants.NODESET);
            // no matching node yields an empty content
            if (list.item(0) != null) {
                Node node = list.item(0);
                // Counts every child node, whitespace text included. For example, <a>text</a> has
                // one child and passes, while <a> <b/> </a> has three children and is rejected.
                if (node.getChildNodes().getLength() > 1) {
                    callback.handleException(new IllegalAccessException("the node is not leaf node"));
                    return;
                }
                // For an element this is the joined text of all its descendants; for an element
                // whose single child is a text node, it is just that text.
                content = node.getTextContent();
            }
        } catch (FileNotFoundException e) {
            // This clause must stay before the IOException clause, because Java rejects a subclass
            // catch that follows its superclass.
            callback.handleException(e);
            return;
        } catch (XPathExpressionException e) {
            callback.handleException(e);
            return;
        } catch (IOException e) {
            callback.handleException(e);
            return;
        } catch (SAXException e) {
            callback.handleException(e);
            return;
        } catch (ParserConfigurationException e) {
            callback.handleException(e);
            return;
        }
        // Reached only when no exception occurred, so content holds either the node text or "".
        Map<String, Object> map = new HashMap<>();
        map.put("content", content);
        ProcessResult lr = new ProcessResult();
        lr.setOutArgMap(map);
        lr.setEnd("success");
        callback.call(lr);
    }
}
