package cn.com.drabevia.ab.trade.core.tools;

import java.io.IOException;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 包装XML的类。目的是为了缓冲XML转换的Document。
 */
public class XmlContainer {
	/**
	 * Holds either the raw text or a parsed document; getDoc parses xml on first use and keeps the
	 * result.
	 */
	private String xml;
	private Document doc;
	
	public XmlContainer() {}
	
	public XmlContainer(String xml) {
		this.xml = xml;
	}
	
	public XmlContainer(Document doc) {
		this.doc = doc;
	}
	
	/**
	 * Parsing happens at most once per instance; a failed parse leaves doc null, so the next call
	 * tries again. With neither field set this returns null.
	 */
	public Document getDoc() throws SAXException, IOException, ParserConfigurationException {
		if ( ( doc == null ) && (xml != null)) {
			doc = XmlResolveUtils.resolvXML(xml);
		}
		
		return doc;
	}

	/**
	 * The field name is matched anywhere in the document. The first match's text is returned, or
	 * "" if none is found.
	 */
	public String getUniqueField(String fieldname) throws SAXException, IOException, Exception {
		return XmlResolveUtils.getSingleField(fieldname, getDoc());
	}
	
	public String getXml() {
		return xml;
	}

	public String getField(Node node) {
		return XmlResolveUtils.getField(node);
	}
	
	/**
	 * @see XmlResolveUtils#getField(String, Node)
	 * @param path
	 * @return
	 * @throws Exception
	 */
	public String getField(String path) throws Exception {
		// When no document is available, XmlResolveUtils returns "" rather than throwing.
		return XmlResolveUtils.getField(path, getDoc());
	}
	
	/**
	 * @see XmlResolveUtils#selectFields(String, Node)
	 * @param fieldname
	 * @return
	 * @throws Exception
	 */
	public NodeList selectFields(String fieldname) throws Exception {
		return XmlResolveUtils.selectFields(fieldname, getDoc());
	}
	
	/**
	 * @see XmlResolveUtils#selectField(String, Node)
	 * @param path
	 * @return
	 * @throws Exception
	 */
	public Node selectFiled(String path) throws Exception {
		// Returns null when there is no document or when the path matches nothing.
		return XmlResolveUtils.selectField(path, getDoc());
	}
	
	/**
	 * @see XmlResolveUtils#selectChildren(Node)
	 * @param path
	 * @return
	 * @throws Exception
	 */
	public NodeList selectChildren(String path) throws Exception {
		// When the path matches nothing this returns null instead of an empty list.
		return XmlResolveUtils.selectChildren(selectFiled(path));
	}
	
	/**
	 * @see XmlResolveUtils#selectChildren(Node)
	 * @param doc
	 * @return
	 * @throws TransformerException
	 */
	public NodeList selectChildren(Node doc) throws TransformerException {
		return XmlResolveUtils.selectChildren(doc);
	}
	
	/**
	 * @see XmlResolveUtils#getChildrenStr(String, Node)
	 * @param path
	 * @param doc
	 * @return
	 * @throws Exception
	 */
	public String[] getChildrenStr(String path, Node doc) throws Exception {
		return XmlResolveUtils.getChildrenStr(path, doc);
	}
	
	/**
	 * @see XmlResolveUtils#getChildrenStr(Node)
	 * @param doc
	 * @return
	 * @throws TransformerException
	 */
	public String[] getChildrenStr(Node doc) throws TransformerException {
		return XmlResolveUtils.getChildrenStr(doc);
	}

	/**
	 * @param node
	 * @return
	 */
	public String[] getAttributes(Node node) {
		return XmlResolveUtils.getAttributes(node);
	}

	/**
	 * @param path
	 * @return
	 * @throws Exception
	 */
	public String[] getAttributes(String path) throws Exception {
		// If the path matches no node, the resolver dereferences null and throws
		// NullPointerException.
		return XmlResolveUtils.getAttributes(path, getDoc());
	}

	/**
	 * @param node
	 * @return
	 */
	public String getAttribute(String name, Node node) {
		return XmlResolveUtils.getAttribute(name, node);
	}

	/**
	 * @param path
	 * @return
	 * @throws Exception
	 */
	public String getAttribute(String name, String path) throws Exception {
		// Same as above: an unmatched path throws rather than returning null.
		return XmlResolveUtils.getAttribute(name, path, getDoc());
	}

/**
 * @see XmlCreateUtils#createDocument()
 * @return
 * @throws ParserConfigurationException
 */
	public Document createDocument() throws ParserConfigurationException {
		return XmlCreateUtils.createDocument();
	}
	
	/**
	 * @see XmlCreateUtils#createRootElement(Document, String)
	 * @param document
	 * @param name
	 * @return
	 */
	public Element createRootElement(Document document, String name){
		return XmlCreateUtils.createRootElement(document, name);
	}
	
	/**
	 * @see XmlCreateUtils#createElement(Document, String, String, Map)
	 * @param document
	 * @param name
	 * @param value
	 * @param attributes
	 * @return
	 */
	public Element createElement(Document document, String name, String value, Map attributes){
		return XmlCreateUtils.createElement(document, name, value, attributes);
	}
	
	/**
	 * @see XmlCreateUtils#createElement(Document, String, String, String[], String[])
	 * @param document
	 * @param name
	 * @param value
	 * @param attNames
	 * @param attValues
	 * @return
	 */
	public Element createElement(Document document, String name, String value, String[] attNames, String[] attValues){
		return XmlCreateUtils.createElement(document, name, value, attNames, attValues);
	}
	
	/**
	 * @see XmlCreateUtils#addAttribute(Element, String, String)
	 * @param element
	 * @param name
	 * @param value
	 */
	public void addAttribute(Element element, String name, String value){
		XmlCreateUtils.addAttribute(element, name, value);
	}
	
	/**
	 * @see XmlCreateUtils#appendChild(Element, Element)
	 * @param parent
	 * @param child
	 */
	public void appendChild(Element parent, Element child){
		XmlCreateUtils.appendChild(parent, child);
	}
	
	/**
	 * @see XmlCreateUtils#writeDocument(Document, String)
	 * @param document
	 * @param encoding
	 * @return
	 * @throws TransformerConfigurationException
	 * @throws TransformerException
	 */
	public String writeDocument(Document document, String encoding) throws TransformerConfigurationException, TransformerException{
		// A null or blank encoding falls back to GBK; the same rule applies to the file variant
		// below.
		if((encoding == null)||(encoding.trim().length() == 0)){
			encoding="GBK";
		}
		return XmlCreateUtils.writeDocument(document,encoding);
	}
	
	/**
	 * @see XmlCreateUtils#writeDocument(Document, String, String)
	 * @param document
	 * @param fileName
	 * @param encoding
	 * @throws TransformerConfigurationException
	 * @throws TransformerException
	 */
	public void writeDocument(Document document, String fileName, String encoding) throws TransformerConfigurationException, TransformerException {
		if((encoding == null)||(encoding.trim().length() == 0)){
			encoding="GBK";
		}
		XmlCreateUtils.writeDocument(document, fileName, encoding);
	}
}
