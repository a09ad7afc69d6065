package cn.com.drabevia.ab.trade.core.tools;

import java.io.File;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 创建XML的工具类。使用JAXP实现。
 * 
 */
public class XmlCreateUtils 
{
	public XmlCreateUtils(){};
	
	/**
	 * 创建空的document对象, 通过其他的工具类方法往document 对象里填充内容。
	 * @return
	 * @throws ParserConfigurationException
	 */
	public static Document createDocument() throws ParserConfigurationException
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document document = builder.newDocument();
		return document;
	}
	
	/**
	 * 创建xml的空根元素
	 * @param document 已知document
	 * @param name 元素名称
	 * @return 根元素
	 */
	public static Element createRootElement(Document document, String name)
	{
		// A null or blank name returns null and leaves the document unchanged.
		if ((name == null) || (name.trim().length() == 0))
		{
			return null;
		}
		
		Element root = document.createElement(name);
		// A DOM document accepts only one root element, so a second call throws a DOMException.
		document.appendChild(root);
		return root;
	}
	
/**
 * 为已有的doc构造Element元素
 * @param document 已知文档
 * @param name 要创建的元素名称
 * @param value 元素的value
 * @param attNames 属性名(可以为空)
 * @param attValues 属性内容(可以为空,但是和属性名数量必须一致)
 * @return
 */
	public static Element createElement(Document document, String name, String value, String[] attNames, String[] attValues){
		if((name == null)||(name.trim().length() == 0)){
			return null;
		}
		
		Element element = document.createElement(name);
		
		// On an Element, setNodeValue has no effect under the DOM specification, so value is
		// stored as a text child.
		if(!((value == null)||(value.length() == 0))){
			//首先放入element的NodeValue(放入自己对应的值)
			element.appendChild(document.createTextNode(value));
		}
		
		// When either array is null or the lengths differ, all attributes are dropped silently,
		// not partly applied.
		if((attNames == null) || (attValues == null) || (attNames.length != attValues.length)){
			return element;
		}
		
		for(int i = 0;i<attValues.length;i++){
			//刷设属性值,将属性填入到element当中
			element.setAttribute(attNames[i], attValues[i]);
		}
		
		return element;
		
	}
	
	/**
	 * 为已有的doc构造Element元素
	 * @param document 已知文档
	 * @param name 自己的名称
	 * @param value 自己的value
	 * @param attributes key为attrName,value为attrValue
	 * @return
	 */
	public static Element createElement(Document document, String name, String value, Map attributes){
		// Only the element is created; the caller must attach it, for example with appendChild.
		if((name == null)||(name.trim().length() == 0)){
			return null;
		}
		
		Element element = document.createElement(name);
		
		if(!((value == null)||(value.length() == 0))){
			//首先放入element的NodeValue(放入自己对应的值)
			element.appendChild(document.createTextNode(value));
		}
		
		if(attributes == null){
			return element;
		}
		
		Iterator iter = attributes.entrySet().iterator();
		
		while(iter.hasNext()){
			Map.Entry entry = (Map.Entry) iter.next();
			// Keys and values are cast to String, so any other type throws ClassCastException.
			element.setAttribute((String)entry.getKey(), (String)entry.getValue());
		}
		
		return element;
		
	}
	
/**
 * 向已知的Element标签中添加属性
 * @param element
 * @param name
 * @param value
 */
	public static void addAttribute(Element element, String name, String value){
		// A null name or value is ignored and no attribute is written.
		if((name == null)|(value == null)){
			return;
		}
		
		element.setAttribute(name, value);
	}

/**
 * 将已有的Element元素,添加进入到已知的父级元素当中
 * @param parent 父级元素
 * @param child 子级元素
 */
	public static void appendChild(Element parent, Element child){
		if((parent == null)|(child == null)){
			return;
		}
		parent.appendChild(child);
	}	
	
	/**
	 * 将Document转换为String(字符串)类型
	 * @param document 文档
	 * @return String 转换为字符串的结果
	 * @throws TransformerConfigurationException
	 * @throws TransformerException
	 */
	public static String writeDocument(Document document, String encoding) throws TransformerConfigurationException, TransformerException{
		// A null document yields null, not "".
		if(document == null){
			return null;
		}
		
		//首先,创建转换的源.
		DOMSource xmlSource = new DOMSource(document);
		
		//之后创建字符串输出流
		StringWriter strWriter = new StringWriter();
	
		StreamResult outputTarget = new StreamResult(strWriter);
		//第三步,转换工厂的创建
		TransformerFactory  factory = TransformerFactory.newInstance();
		//第四步,创建转换器
		Transformer transformer = factory.newTransformer();
		// The encoding is written into the XML declaration. Since the output is a String, it
		// controls only the declared encoding, not how the characters are stored.
		Properties properties = transformer.getOutputProperties();
		// A null encoding makes Properties.setProperty throw NullPointerException; the
		// XmlContainer wrappers supply GBK beforehand.
		properties.setProperty(OutputKeys.ENCODING,  encoding);
		transformer.setOutputProperties(properties);
		//开始进行转换
		transformer.transform(xmlSource, outputTarget);	
		return strWriter.toString();
	}
/**
 * 将Document转换为xml文件	
 * @param document
 * @param fileName
 * @throws TransformerConfigurationException
 * @throws TransformerException
 */
	public static void writeDocument(Document document, String fileName, String encoding) throws TransformerConfigurationException, TransformerException{
		// A null document or file name returns silently without writing.
		if((document == null)|(fileName == null)){
			return;
		}
		//首先,创建转换的源.
		DOMSource xmlSource = new DOMSource(document);
		//之后创建文件的输出类
		File file = new File(fileName);
		
		StreamResult outputTarget = new StreamResult(file);
		//第三步,转换工厂的创建
		TransformerFactory  factory = TransformerFactory.newInstance();
		//第四步,创建转换器
		Transformer transformer = factory.newTransformer();
		Properties properties = transformer.getOutputProperties();
		
		// Here the encoding also decides the bytes written to the file.
		properties.setProperty(OutputKeys.ENCODING, encoding);
		transformer.setOutputProperties(properties);

		//开始进行转换
		transformer.transform(xmlSource, outputTarget);	
	}
	
}
