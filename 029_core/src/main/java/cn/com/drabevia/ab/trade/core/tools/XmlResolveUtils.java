package cn.com.drabevia.ab.trade.core.tools;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * 解析xml的工具类。使用JAXP实现。
 *
 */
public class XmlResolveUtils {
	
	/**
	 * The factory and XPath factory are shared and static. Each call creates its own builder or
	 * XPath object, because JAXP builders and XPath objects are not thread-safe.
	 */
	private static DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	private static XPathFactory xfactory = XPathFactory.newInstance();
	
	static {
		//禁止加载外部实体和外部DTD
		try {
			// The feature names are standard SAX and Xerces identifiers. If the parser rejects
			// them, the static block keeps the default settings instead of failing class loading.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			//解析器不支持这些特性时保留默认配置
		}
	}
	
	/**
	 * A null xml string causes StringReader to throw NullPointerException.
	 */
	public static org.w3c.dom.Document resolvXML(String xml) throws SAXException, IOException, ParserConfigurationException {
	
		DocumentBuilder parser = factory.newDocumentBuilder();
		//将String转换为InputSource
		InputSource in = new InputSource(new StringReader(xml));
		
		org.w3c.dom.Document doc =  parser.parse(in);
		
		return doc;
	}
	
/**
 * 解析xml时，只读取文档流。
 * @param inStream 输入流
 * @return
 * @throws ParserConfigurationException 
 * @throws SAXException 
 * @throws IOException 
 */
	public static org.w3c.dom.Document resolvXML(InputStream inStream) throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilder parser = factory.newDocumentBuilder();
		//将输入流转换为InputSource
		InputSource in = new InputSource(inStream);
		org.w3c.dom.Document doc =  parser.parse(in);
		
		return doc;
	}
	
	/**
	 * 
	 * 查找xml文档的fieldname字段的唯一值
	 * @param fieldname
	 * @return
	 * @throws Exception 
	 */
	public static String getSingleField(String fieldname, String xml) throws Exception{
		return getSingleField(fieldname, resolvXML(xml));
	}
/**
 * 查询指定节点下fieldname字段得唯一值
 * @param fieldname
 * @param doc
 * @return
 * @throws Exception
 */
	public static String getSingleField(String fieldname, Node doc) throws Exception{
		// fieldname is placed after "//" without escaping, so it is read as XPath syntax and can
		// match at any depth.
		if(doc == null){
			return "";
		}
		//创建一个Xpath对象，用来处理
		XPath xpath = xfactory.newXPath();
		//创建一个表达式，
		XPathExpression expr = xpath.compile("//" + fieldname);
		//用表达式来查询对应的值
		Node field = (Node) expr.evaluate(doc, XPathConstants.NODE);
		if(field == null){
			return "";
		}
		//获取field里面的值
		return nodeValue(field);
	}
	
	/**
	 * 获取某个Node的指定
	 * @param path 查找的路径
	 * @param doc document对象
	 * @return
	 * @throws Exception 
	 */
	public static String getField(String path, Node doc) throws Exception{
		if(doc == null){
			return "";
		}
		//创建一个Xpath对象，用来处理
		XPath xpath = xfactory.newXPath();
		//创建一个表达式，
		XPathExpression expr = xpath.compile(path);
		//用表达式来查询对应的值
		NodeList field = (NodeList) expr.evaluate(doc, XPathConstants.NODESET);
		// Only the first matching node is used; for example, path "//a" on two a elements returns
		// the text of the first.
		if(field == null || field.getLength()== 0){
			return "";
		}
		//获取field里面的值
		return nodeValue(field.item(0));
	}
/**
 * 得到某个节点的所有子节点
 * @param node 节点
 * @return
 * @throws TransformerException
 */
	public static String[] getChildrenStr(Node node) throws TransformerException{
		if(node == null){
			return new String[0];
		}
		NodeList children = node.getChildNodes();
		List<String> ret = new ArrayList<String>();
		for(int i=0; i<children.getLength(); i++){
			ret.add(nodeValue(children.item(i)));
		}
		return ret.toArray(new String[ret.size()]);
	}
/**
 * 选择某个节点的所有子节点
 * @param node
 * @return
 * @throws TransformerException
 */
	public static NodeList selectChildren(Node node) throws TransformerException{
		if(node == null){
			return null;
		}
		return node.getChildNodes();
	}
	
/**
 * "./" + childName selects only direct children of node with that name.
 */
public static NodeList selectChildren(String childName, Node node) throws Exception{
		
		if(node == null){
			return null;
		}
		//创建一个Xpath对象，用来处理
		XPath xpath = xfactory.newXPath();
		//创建一个表达式，
		XPathExpression expr = xpath.compile("./" + childName);
		//用表达式来查询对应的值
		NodeList fields = (NodeList) expr.evaluate(node, XPathConstants.NODESET);
		//获取field里面的值
		return fields;
	}
	
/**
 * 通过路径名获取node的所有子节点
 * @param path 查找的路径
 * @param doc Document对象
 * @return
 * @throws Exception
 */
	public static String[] getChildrenStr(String path, Node doc) throws Exception{
		//创建一个Xpath对象，用来处理
		XPath xpath = xfactory.newXPath();
		//创建一个表达式，
		XPathExpression expr = xpath.compile(path);
		//用表达式来查询对应的值
		Node field = (Node) expr.evaluate(doc, XPathConstants.NODE);
		// An unmatched path yields an empty array, because getChildrenStr handles null.
		return getChildrenStr(field);
	}
	
	/**
	 * 查询所有符合字段内容为fieldnames的map对
	 * 如果要查找的字段有多个,推荐使用该方法
	 * @param fieldnames
	 * @return
	 * @throws Exception 
	 */
	public static Map getSingleFields(String[] fieldnames, Document doc) throws Exception{
		if(doc == null){
			return Collections.EMPTY_MAP;
		}
		
		//创建返回的map
		Map ret = new HashMap();
		// A null fieldnames array throws NullPointerException. Duplicate names collapse into one
		// map key.
		for(int i=0; i<fieldnames.length; i++){
			ret.put(fieldnames[i], getSingleField(fieldnames[i], doc));
		}
		return ret;
	}
/**
 * 读取某个节点下fieldname对应的Nodelist
 * @param fieldname
 * @param doc
 * @return
 * @throws Exception
 */
	public static NodeList selectFields(String fieldname, Node doc) throws Exception{
		if(doc == null){
			return null;
		}
		//创建一个Xpath对象，用来处理
		XPath xpath = xfactory.newXPath();
		//创建一个表达式，
		XPathExpression expr = xpath.compile("//" + fieldname);
		//用表达式来查询对应的值
		NodeList fields = (NodeList) expr.evaluate(doc, XPathConstants.NODESET);
		
		return fields;
	}
	
	/**
	 * 
	 * 选择xml文档根据xpath路径的Node
	 * @param path 查找的路径
	 * @param doc document对象
	 * @return
	 * @throws Exception
	 */
	public static Node selectField(String path, Node doc) throws Exception{
		if(doc == null){
			return null;
		}
		//创建一个Xpath对象，用来处理
		XPath xpath = xfactory.newXPath();
		//创建一个表达式，
		XPathExpression expr = xpath.compile(path);
		//用表达式来查询对应的值
		Node field = (Node) expr.evaluate(doc, XPathConstants.NODE);
		return field;
	}
	
	/**
	 * 取得指定节点的值
	 */
	public static String getField(Node node){
		if(node == null){
			return "";
		}
		
		return nodeValue(node);
		
	}
	
	/**
	 * A text node gives its own value. An element gives the value of its first child only, which
	 * is null if that child is itself an element. Any other node type gives "".
	 */
	private static String nodeValue(Node node){
		if(node == null){
			return "";
		}else if(node.getNodeType() == node.TEXT_NODE){
			return node.getNodeValue();
		}else if(node.getNodeType() == node.ELEMENT_NODE && node.getFirstChild()!= null){
			return node.getFirstChild().getNodeValue();
		}else{
			return "";
		}
	}
	
/**
 * 获取某个节点下所有属性的属性值
 * @param node 节点
 * @return
 */
	public static String[] getAttributes(Node node){
		// A null node throws NullPointerException. Values are returned in NamedNodeMap order,
		// which is not guaranteed to match document order.
		NamedNodeMap map = node.getAttributes();
		
		String[] attributes = new String[map.getLength()];
		for(int i = 0; i<map.getLength(); i++){
			attributes[i] = map.item(i).getNodeValue();
		}
		
		return attributes;
	}
	
	/**
	 * 获取某个节点下所有属性的属性值
	 * @param path Xpath路径
	 * @param doc Document对象
	 * @return
	 * @throws Exception
	 */
	public static String[] getAttributes(String path, Node doc) throws Exception{
		//创建一个Xpath对象，用来处理
		XPath xpath = xfactory.newXPath();
		//创建一个表达式，
		XPathExpression expr = xpath.compile(path);
		//用表达式来查询对应的值
		Node node = (Node) expr.evaluate(doc, XPathConstants.NODE);
		if(node == null){
			return new String[0];
		}
		return getAttributes(node);
	}

/**
 * 获取某个节点下的属性
 * @param node 寻找的node
 * @param name 属性名
 * @return 
 */
	public static String getAttribute(String name, Node node){
		// Throws NullPointerException for a null node or one without attributes, such as a text
		// node, since getAttributes returns null for these.
		Node  attribute = node.getAttributes().getNamedItem(name);
		if(attribute == null){
			return null;
		}
		return attribute.getNodeValue();
	}
	
	/**
	 * 通过路径寻找某个节点下的属性
	 * @param name 属性名
	 * @param path Xpath路径
	 * @param doc Document对象
	 * @return
	 * @throws Exception
	 */
		public static String getAttribute(String name, String path, Node doc) throws Exception{
			//创建一个Xpath对象，用来处理
			XPath xpath = xfactory.newXPath();
			//创建一个表达式，
			XPathExpression expr = xpath.compile(path);
			//用表达式来查询对应的值
			Node node = (Node) expr.evaluate(doc, XPathConstants.NODE);
			if(node == null){
				return null;
			}
			return getAttribute(name, node);
		}
}
