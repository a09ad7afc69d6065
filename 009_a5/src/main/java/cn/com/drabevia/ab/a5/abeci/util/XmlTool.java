package cn.com.drabevia.ab.a5.abeci.util;

import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/**
 * XPath access to one XML document (dom4j): reading values, counting and listing elements, and
 * building a document by path for packing.
 */
public class XmlTool {

	private Document document;

	private String encoding = "UTF-8";

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public void xmlDocumentCreate(InputStream in) throws XmlToolException {
		try {
			SAXReader reader = newReader();
			if (encoding != null) {
				reader.setEncoding(encoding);
			}
			document = reader.read(in);
		} catch (DocumentException | org.xml.sax.SAXException e) {
			throw new XmlToolException("XML解析失败", e);
		}
	}

	public void xmlDocumentCreate(String xml) throws XmlToolException {
		try {
			document = newReader().read(new StringReader(xml));
		} catch (DocumentException | org.xml.sax.SAXException e) {
			throw new XmlToolException("XML解析失败", e);
		}
	}

	private static SAXReader newReader() throws org.xml.sax.SAXException {
		SAXReader reader = new SAXReader();
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		return reader;
	}

	private Document doc() throws XmlToolException {
		if (document == null) {
			throw new XmlToolException("XML文档未创建");
		}
		return document;
	}

	/**
	 * The text of the first node (element or attribute) the path selects, or null.
	 */
	public String xmlQuery(String xpath) throws XmlToolException {
		try {
			Node node = doc().selectSingleNode(xpath);
			return node == null ? null : node.getText();
		} catch (RuntimeException e) {
			throw new XmlToolException("XPath查询失败: " + xpath, e);
		}
	}

	public String xmlQueryElementAttr(String xpath) throws XmlToolException {
		return xmlQuery(xpath);
	}

	/**
	 * The names of the elements the path selects, in document order.
	 */
	public List<String> xmlQueryElement(String xpath) throws XmlToolException {
		List<String> names = new ArrayList<String>();
		try {
			for (Node node : doc().selectNodes(xpath)) {
				if (node instanceof Element) {
					names.add(node.getName());
				}
			}
		} catch (RuntimeException e) {
			throw new XmlToolException("XPath查询失败: " + xpath, e);
		}
		return names;
	}

	public int xmlCountElement(String xpath) throws XmlToolException {
		try {
			return doc().selectNodes(xpath).size();
		} catch (RuntimeException e) {
			throw new XmlToolException("XPath查询失败: " + xpath, e);
		}
	}

	/**
	 * Attribute names and values of the first element the path selects, in document order.
	 */
	public Map<String, String> xmlListElementAttrValue(String xpath) throws XmlToolException {
		Map<String, String> attrs = new LinkedHashMap<String, String>();
		Node node;
		try {
			node = doc().selectSingleNode(xpath);
		} catch (RuntimeException e) {
			throw new XmlToolException("XPath查询失败: " + xpath, e);
		}
		if (node instanceof Element) {
			for (Attribute a : ((Element) node).attributes()) {
				attrs.put(a.getName(), a.getValue());
			}
		}
		return attrs;
	}

	/**
	 * Creates the elements of the path that do not exist yet; a step "name[n]" makes sure the
	 * parent has n such children.
	 */
	public void xmlAppendElement(String path) throws XmlToolException {
		ensureElement(path);
	}

	public void xmlSetElementValue(String path, String value) throws XmlToolException {
		ensureElement(path).setText(value == null ? "" : value);
	}

	/**
	 * Sets the attribute that the path's last step ("@name") names on the element before it,
	 * creating that element when needed.
	 */
	public void xmlAppendElementAttr(String path, String value) throws XmlToolException {
		int at = path.lastIndexOf("/@");
		if (at < 0) {
			throw new XmlToolException("不是属性路径: " + path);
		}
		ensureElement(path.substring(0, at)).addAttribute(path.substring(at + 2), value == null ? "" : value);
	}

	private Element ensureElement(String path) throws XmlToolException {
		Document doc = doc();
		Element current = null;
		for (String step : path.split("/")) {
			if (step.isEmpty()) {
				continue;
			}
			String name = step;
			int index = 1;
			int bracket = step.indexOf('[');
			if (bracket > 0 && step.endsWith("]")) {
				name = step.substring(0, bracket);
				try {
					index = Integer.parseInt(step.substring(bracket + 1, step.length() - 1).trim());
				} catch (NumberFormatException e) {
					throw new XmlToolException("路径下标非法: " + path, e);
				}
			}
			if (current == null) {
				Element root = doc.getRootElement();
				if (root == null) {
					root = doc.addElement(name);
				} else if (!root.getName().equals(name)) {
					throw new XmlToolException("根节点不匹配: " + path);
				}
				current = root;
				continue;
			}
			List<Element> children = current.elements(name);
			while (children.size() < index) {
				current.addElement(name);
				children = current.elements(name);
			}
			current = children.get(index - 1);
		}
		if (current == null) {
			throw new XmlToolException("路径为空: " + path);
		}
		return current;
	}

	/**
	 * The document as XML text with the declaration in this tool's encoding.
	 */
	public String xmlToStream() throws XmlToolException {
		try {
			StringWriter out = new StringWriter();
			OutputFormat format = OutputFormat.createCompactFormat();
			format.setEncoding(encoding);
			XMLWriter writer = new XMLWriter(out, format);
			writer.write(doc());
			writer.close();
			return out.toString();
		} catch (java.io.IOException e) {
			throw new XmlToolException("XML输出失败", e);
		}
	}
}
