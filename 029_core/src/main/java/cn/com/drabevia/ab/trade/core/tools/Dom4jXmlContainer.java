/*
 * Holds one XML document, given either as text or as a parsed dom4j Document, and forwards reading
 * and building calls to Dom4jXmlResolveUtils and Dom4jXmlCreateUtils. Text is parsed lazily on the
 * first getDoc call and the result is kept, so later path-based reads reuse the same Document.
 * Node-based methods ignore the held document and work on whatever node is passed in. Both write
 * methods replace a null or blank encoding with GBK before delegating.
 */
package cn.com.drabevia.ab.trade.core.tools;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;

public class Dom4jXmlContainer {
	/**
	 * Kept as given; getXml returns null when the container was built from a Document.
	 */
	private String xml;
	/**
	 * Null until parsed from xml or supplied by the constructor; with the no-argument constructor
	 * both fields stay null and getDoc returns null.
	 */
	private Document doc;

	public Dom4jXmlContainer() {
	
	}
	public Dom4jXmlContainer(String xml) {
		this.xml = xml;
	}
	public Dom4jXmlContainer(Document doc) {
		this.doc = doc;
	}
	public Document getDoc() throws DocumentException {
		// Parsing happens at most once per instance when it succeeds; a DocumentException leaves
		// doc null, so the next call parses again.
		if(doc==null&&xml!=null)
		{
			doc=Dom4jXmlResolveUtils.resolvXML(	xml);
		}
		return doc;
	}
	public String getUniqueField(String fieldname) throws DocumentException
	{
		return Dom4jXmlResolveUtils.getSingleField(fieldname,getDoc());
	}
	public String getXml() {
		return xml;
	}
	public String getField(Node node)
	{
		return Dom4jXmlResolveUtils.getField(node);
	}
	public String getField(String path) throws DocumentException
	{
		return Dom4jXmlResolveUtils.getField(path,getDoc());
	}
	public List selectFields(String fieldname) throws DocumentException
	{
		// Searches from the root element rather than from the document node.
		return Dom4jXmlResolveUtils.selectFields(fieldname,getDoc().getRootElement());
	}
	public Node selectFiled(String path) throws DocumentException{
		return Dom4jXmlResolveUtils.selectField(path,getDoc());
	}
	public List selectChildren(String path) throws DocumentException{
		return Dom4jXmlResolveUtils.selectChildren(selectFiled(path));
	}
	public List selectChildren(Node node)
	{
		return Dom4jXmlResolveUtils.selectChildren(node);
	}
	/**
	 * The doc parameter shadows the field and is used instead of the held document.
	 */
	public String[] getChildrenStr(String path, Node doc)
	{
		return Dom4jXmlResolveUtils.getChildrenStr(path, doc);
	}
	public String[] getChildrenStr(Node node)
	{
		return Dom4jXmlResolveUtils.getChildrenStr(node);
	}
	public String[] getAttributes(Node node)
	{
		return Dom4jXmlResolveUtils.getAttributes(node);
	}
	public String[] getAttributes(String path) throws DocumentException
	{
		return Dom4jXmlResolveUtils.getAttributes(path, getDoc());
	}
	public String getAttribute(String name, Node node)
	{
		return Dom4jXmlResolveUtils.getAttribute(name, node);
	}
	public String getAttribute(String name,String path) throws DocumentException
	{
		return Dom4jXmlResolveUtils.getAttribute(name, path, getDoc());
	}
	
	public Document createDocument() {
		return Dom4jXmlCreateUtils.createDocument();
	}

	public Element createRootElement(final Document document, final String name) {
		return Dom4jXmlCreateUtils.createRootElement(document,name);
	}

	public Element createElement(final Document document, final String name,
			final String value, final Map attributes) {
		return Dom4jXmlCreateUtils.createElement(document,name, value, attributes);
	}

	public Element createElement(final Document document, final String name,
			final String value, final String[] attNames, final String[] attValues) {
		return Dom4jXmlCreateUtils.createElement(document,name, value, attNames, attValues);
	}

	public void addAttribute(final Element element, final String name,
			final String value) {
		 Dom4jXmlCreateUtils.addAttribute(element,name, value);
	}

	public void appendChild(final Element parent, final Element child) {
		Dom4jXmlCreateUtils.appendChild(parent,child);
	}
	public String writeDocument(final Document document,String encoding)
			throws IOException{
		// A null or all-whitespace encoding becomes GBK; any other value is passed through
		// unchanged.
		if(encoding==null||encoding.trim().length()==0)
		{
			encoding="GBK";
		}
		return Dom4jXmlCreateUtils.writeDocument(document,encoding);
	}
	public void writeDocument(final Document document, final String fileName,String encoding)
	throws IOException{
		if(encoding==null||encoding.trim().length()==0)
		{
			encoding="GBK";
		}
		Dom4jXmlCreateUtils.writeDocument(document, fileName,encoding);
	}
}
