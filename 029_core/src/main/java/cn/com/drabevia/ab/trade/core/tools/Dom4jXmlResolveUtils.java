/*
 * Turns XML from a string, a byte stream or a W3C DOM tree into a dom4j Document, then reads text
 * and attribute values out of it by XPath. The string and stream parsers each get a new SAXReader
 * from createReader, with external entities and external DTD loading turned off. The lookup
 * methods take the parsed document or any node within it. They map a null document or an unmatched
 * path to "", an empty array or null instead of throwing. nodeValue is the shared step that turns
 * a found node into its string value.
 */
package cn.com.drabevia.ab.trade.core.tools;

import java.io.InputStream;
import java.io.StringReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.DOMReader;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * 解析XML工具类
 *  
 */
public class Dom4jXmlResolveUtils {
	/**
	 * 创建不加载外部实体的SAXReader
	 */
	private static SAXReader createReader() throws DocumentException {
		SAXReader reader = new SAXReader();
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			// Wrapping keeps the parse methods declaring only DocumentException; a parser that
			// rejects one of the feature names fails here before any XML is read.
			throw new DocumentException(e.getMessage(), e);
		}
		return reader;
	}

	/**
	 * 将XML字符串解析为dom4j文档
	 */
	public static org.dom4j.Document resolvXML(String xml)
			throws DocumentException {
		InputSource in = new InputSource(new StringReader(xml));
		SAXReader reader = createReader();

		return reader.read(in);
	}

	/**
	 * 将xml输入流转换为dom4j xml document
	 */
	public static org.dom4j.Document resolvXML(InputStream inStream)
			throws DocumentException {
		SAXReader reader = createReader();

		return reader.read(inStream);
	}

	public static org.dom4j.Document resolvXML(
			org.w3c.dom.Document domDocument) throws DocumentException {
		// DOMReader converts an already-built W3C tree, so the entity settings from createReader
		// play no part here.
		DOMReader reader = new DOMReader();

		return reader.read(domDocument);
	}

	/**
	 * 简单获得一个域对应的值，假设该域在XML中只出现一次
	 */
	public static String getSingleField(String fieldname,String xml)throws Exception{
		// Parses the whole string on every call; to read several fields, parse once and use
		// getSingleFields.
		return getSingleField(fieldname,resolvXML(xml));
	}

	/**
	 * 简单获得一个域对应的值，假设该域在XML中只出现一次
	 */
	public static String getSingleField(String fieldname, Node doc) {
		if (null == doc) {
			return "";
		}

		// The "//" prefix searches the whole document from its root whichever node doc is, and the
		// first match in document order wins; e.g. fieldname "AMT" finds an AMT element at any
		// depth.
		Node field = doc.selectSingleNode("//" + fieldname);
		return nodeValue(field);
	}

	/**
	 * 根据路径取得值
	 */
	public static String getField(String path, Node doc) {
		if (null == doc) {
			return "";
		}

		// A path not starting with "/" is evaluated relative to doc; only the first matched node
		// is used.
		List nodeList = doc.selectNodes(path);
		if ((nodeList == null) || (nodeList.size() == 0)) {
			return "";
		}

		return nodeValue((Node) nodeList.get(0));
	}

	/**
	 * 获得子节点的值
	 */
	public static String[] getChildrenStr(Node node) {
		if (null == node) {
			return new String[0];
		}

		// "*" selects element children only, so text and comment nodes are skipped; each value
		// includes the text of that child's descendants.
		List children = node.selectNodes("*");
		String[] ret = new String[children.size()];

		for (int i = 0; i < ret.length; i++) {
			ret[i] = nodeValue((Node) children.get(i));
		}

		return ret;
	}

	/**
	 * 获得子节点
	 */
	public static List selectChildren(Node node) {
		if (null == node) {
			// Unlike getChildrenStr, a null node gives null here, not an empty result.
			return null;
		}

		return node.selectNodes("*");
	}

	/**
	 * 获得路径所指节点的子节点的值
	 */
	public static String[] getChildrenStr(String path, Node doc) {
		return getChildrenStr(doc.selectSingleNode(path));
	}

	/**
	 * 批量取得一些值，假设该域在XML中只出现一次
	 */
	public static Map getSingleFields(String[] fieldnames, Document doc) {
		if (null == doc) {
			// Collections.EMPTY_MAP is immutable, so callers must not put into the result when doc
			// is null.
			return Collections.EMPTY_MAP;
		}

		Map ret = new HashMap();

		for (int i = 0; i < fieldnames.length; i++) {
			// A name that is not found maps to ""; a repeated name just overwrites its own key
			// with the same value.
			ret.put(fieldnames[i], getSingleField(fieldnames[i], doc));
		}

		return ret;
	}

	/**
	 * 取得所有名称为该域的节点
	 */
	public static List selectFields(String fieldname, Element doc) {

		if (null == doc) {
			return null;
		}

		// Same document-wide "//" search as getSingleField, but every match is returned.
		return doc.selectNodes("//" + fieldname);
	}
	
	/**
	 * 根据路径取得节点
	 */
	public static Node selectField(String path, Node doc) {

		if (null == doc) {
			return null;
		}

		return doc.selectSingleNode(path);
	}

	/**
	 * 简单获得一个域对应的值
	 */
	public static String getField(Node node) {
		return nodeValue(node);
	}

	private static String nodeValue(Node node) {
		if (null == node) {
			return "";
		}

		// getStringValue joins all descendant text, e.g. <a>1<b>2</b></a> gives "12".
		return node.getStringValue();
	}

	/**
	 * 简单获得一个节点所有属性的值
	 */
	public static String[] getAttributes(Node node) {
		// instanceof is false for null, so a null node also yields an empty array.
		if (node instanceof Element) {
			Element element = (Element) node;

			List attributeNodes = element.attributes();
			String[] attributes = new String[attributeNodes.size()];

			// Values follow the element's attribute order; attribute names are dropped.
			for (int i = 0; i < attributeNodes.size(); i++) {
				Attribute attribute = (Attribute) attributeNodes.get(i);
				attributes[i] = attribute.getValue();
			}

			return attributes;
		} else {
			return new String[0];
		}
	}

	/**
	 * 简单获得一个节点所有属性的值
	 */
	public static String[] getAttributes(String path, Node doc) {
		return getAttributes(doc.selectSingleNode(path));
	}

	/**
	 * 简单获得一个节点指定属性的值
	 */
	public static String getAttribute(String name, Node node) {

		// Both a non-element node and an absent attribute give null, not "".
		if (node instanceof Element) {

			Element element = (Element) node;

			Attribute attribute = element.attribute(name);
			if (attribute == null) {
				return null;
			}
			return attribute.getValue();
		} else {
			return null;
		}
	}

	/**
	 * 简单获得一个节点指定属性的值
	 */
	public static String getAttribute(String name, String path, Node doc) {
		Node node = doc.selectSingleNode(path);
		return getAttribute(name, node);
	}

	public static void main(String[] args) throws DocumentException {
		// Loads menu.xml relative to this class's package and prints how many NODEPARENT_01
		// elements it contains.
		InputStream is = Dom4jXmlResolveUtils.class
				.getResourceAsStream("menu.xml");
		Document doc = Dom4jXmlResolveUtils.resolvXML(is);
		List list = Dom4jXmlResolveUtils.selectFields("NODEPARENT_01", doc
				.getRootElement());
		System.err.println(list.size());
	}

}
