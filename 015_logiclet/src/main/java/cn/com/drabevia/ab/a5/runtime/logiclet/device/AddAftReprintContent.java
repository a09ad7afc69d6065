/*
 * Inserts an XML fragment (the reprint content) into a stored XML print document and returns the
 * whole changed document as a UTF-8 string. call checks and casts the three inputs.
 * addAftReprintContent then parses both strings with the shared factory and rebuilds the
 * fragment's root as nodes of the target document through copySrcRoot and copyElement. It places
 * that node among the child elements of the Content elements directly under the root, at the
 * requested 1-based position. The document is serialized with a Transformer and sent back under
 * result; any parse or transform failure goes to callback.handleException instead.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.device;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

@Logiclet(caption = "AFT打印数据中添加补打信息", group = "外设操作类组件/AFT打印数据中添加补打信息", 
name = "AddAftReprintContent",
level = Level.PLATFORM,
inArgs = {
		@Parameter(caption = "存储在数据库中的打印内容", name = "AftContent",required = false), 
		@Parameter(caption = "需要添加的补打内容", name = "ReprintContent",required = false),
		@Parameter(caption = "添加的补打内容在Aft打印内容中的索引。可为空，默认值是1。索引从1开始", name = "Index",required = false)
		},
outArgs = @Parameter(caption = "添加了补打内容的数据。String类型", name = "result",required = false),
out = @End(name = End.EndType.SUCCESS, caption = "成功"))
public class AddAftReprintContent implements ILogiclet {

	private static final Log logger= LogFactory.getLog(AddAftReprintContent.class);
	
	private static final String FILE_ENCODING = "UTF-8";
	private static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	
	// Built once and shared by every call; each parse asks it for a new DocumentBuilder.
	private static DocumentBuilderFactory factory = createFactory();

	// 禁止解析外部实体和外部DTD
	private static DocumentBuilderFactory createFactory() {
		DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
		try {
			builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			// setFeature throws ParserConfigurationException when the parser does not support a
			// feature. The first failure skips the features after it in this block, and the
			// factory is still returned with only a warning logged.
			logger.warn(e.getMessage(), e);
		}
		// XInclude processing stays off, so include elements in the input are kept as plain
		// elements and do not pull in other documents.
		builderFactory.setXIncludeAware(false);
		return builderFactory;
	}
	
	@Override
	public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
	
		// All three inputs are optional in the annotation, but AftContent and ReprintContent are
		// checked here, and the call ends through handleException if either is missing.
		Object aftContentObject = inArgMap.get("AftContent");
		Object reprintContentObject = inArgMap.get("ReprintContent");
		Object indexObject = inArgMap.get("Index");
		
		if(aftContentObject == null){
			callback.handleException(new IllegalArgumentException("AftContent参数不能为空"));
			return;
		}
		
		if(reprintContentObject == null){
			callback.handleException(new IllegalArgumentException("RepintContent参数不能为空"));
			return;
		}
		
		String aftContent = "";
		String reprintContent = "";
		int index = 1;
		
		try {
			aftContent = (String) aftContentObject;
			reprintContent = (String) reprintContentObject;
			if(indexObject != null){
				// Index must arrive as an Integer: a Long or a String throws ClassCastException
				// and is reported like a wrongly typed content value. Without Index the default of
				// 1 puts the fragment first.
				index = (Integer) indexObject;
			}
		} catch (ClassCastException e) {
			callback.handleException(e);
			return;
		} 
		 
		if(logger.isDebugEnabled()){
			logger.debug("reprintContent["+reprintContent+"]");
		}
		
		String result= "";
		// Parse, DOM and transform errors are all logged and reported, and no success result is
		// sent.
		try {
			result = addAftReprintContent(aftContent, reprintContent , index);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			callback.handleException(e);
			return;
		}
		
		Map<String, Object> outArgMap = new HashMap<String, Object>();
		outArgMap.put("result", result);

		ProcessResult pr = new ProcessResult("success", outArgMap);
		callback.call(pr);
		
	}

	private String addAftReprintContent(String aftContent,String reprintContent , int index) throws IOException, SAXException, ParserConfigurationException, TransformerException {
		
		// 拼装补打数据
		DocumentBuilder reprintBuilder = factory.newDocumentBuilder();
		// The UTF-8 declaration is prepended, so ReprintContent must be a bare fragment with one
		// root element and no declaration of its own. A second declaration fails the parse with
		// SAXException.
		Document reprintDoc = reprintBuilder.parse(new ByteArrayInputStream((XML_HEAD+reprintContent).getBytes(FILE_ENCODING)));

		DocumentBuilder builder = factory.newDocumentBuilder();
		
		// AftContent is parsed as given, from its UTF-8 bytes, with no declaration added.
		Document doc = builder.parse(new ByteArrayInputStream(aftContent.getBytes(FILE_ENCODING)));
		// A node owned by reprintDoc cannot be appended to doc, so the fragment is rebuilt from
		// nodes created by doc.
		Node reprintNode = copySrcRoot(reprintDoc, doc);
		
		Element root = doc.getDocumentElement();
		
		for(final Element element : listChildElements(root, null)){			
			if("Content".equals(element.getTagName())){
				// listChildElements returns an ArrayList copy, so the removals below do not shift
				// it the way the live NodeList would shift.
				List<Element> contentChildElements = listChildElements(element, null);
				int size = contentChildElements.size();
				for(int i=0;i<size;i++){
					element.removeChild(contentChildElements.get(i));
				}
				 
				// setTextContent also drops any leftover text or comment children, leaving one
				// newline-tab text node ahead of the re-added elements.
				element.setTextContent("\n\t");
				 				 
				int size1 = contentChildElements.size();
				// Example: children A, B, C with Index 2 give A, fragment, B, C, each followed by
				// a newline-tab text node; Index 1 puts the fragment before A.
				for(int i=0;i<size1;i++){
					if(i == index-1){
						 element.appendChild(reprintNode);
						 element.appendChild(doc.createTextNode("\n\t"));
					}
					element.appendChild(contentChildElements.get(i));
					element.appendChild(doc.createTextNode("\n\t"));
				}
				
				// Handles an Index past the last element and an empty Content. With 3 children,
				// Index 4 or higher appends the fragment after C; with 0 children, Index 1 does
				// the same. An Index of 0 or below matches no position here or in the loop, so the
				// fragment is not inserted.
				if(contentChildElements.size() <= index-1){
					element.appendChild(reprintNode);
					element.appendChild(doc.createTextNode("\n\t"));
				}
			}
		}
		
		TransformerFactory tf = TransformerFactory.newInstance();
		Transformer t  =  null;;
		ByteArrayOutputStream bos = null;
		
		// newTransformer with no stylesheet copies the DOM as it is. Setting the output encoding
		// to UTF-8 keeps the written bytes in step with the toString decoding below.
		t = tf.newTransformer(); 
		t.setOutputProperty("encoding",FILE_ENCODING);
		bos = new ByteArrayOutputStream();
		t.transform(new DOMSource(doc), new StreamResult(bos));
		 
		return bos.toString(FILE_ENCODING);
	}
	
	// Collects only the Element children, in document order, into a new list. A null nameFilter
	// keeps every element; otherwise only exact tag-name matches are kept.
	private List<Element> listChildElements(Element element, String nameFilter) {
		List<Element> result = new ArrayList<Element>();
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getParentNode().equals(element) && child instanceof Element && (nameFilter == null || nameFilter.equals(((Element) child).getTagName())))
				result.add((Element) child);
		}
		return result;
	}
	
	// Creates an element in destDoc with the fragment root's tag name and attributes and fills it
	// through copyElement. The new element is returned without being attached.
	private Node copySrcRoot(Document srcDoc,Document destDoc){
		Element srcRoot = srcDoc.getDocumentElement();

		Element destEle = destDoc.createElement(srcRoot.getTagName());
		
		NamedNodeMap srcMap = srcRoot.getAttributes();			
		if(srcMap!=null){
			for(int i=0;i<srcMap.getLength();i++){
				Node srcAttribute = srcMap.item(i);
				String srcNodeName = srcAttribute.getNodeName();
				String srcNodeValue = srcAttribute.getNodeValue();
				// Attributes are copied by qualified name and value with setAttribute, not
				// setAttributeNS.
				destEle.setAttribute(srcNodeName, srcNodeValue);
			}
		}
		
		copyElement(srcRoot, destDoc, destEle);
		
		return destEle;
	}
	// Recursively recreates src's child elements and their attributes under dest. Text is copied
	// only for an element with no child elements, so <a>x<b>y</b></a> becomes <a><b>y</b></a>;
	// comments and text mixed with elements are dropped.
	private void copyElement(Element src, Document destDoc, Element dest){
		List<Element> srcChildEles = listChildElements(src, null);
		for(Element srcChildEle : srcChildEles){
			
			Element destNewEle = destDoc.createElement(srcChildEle.getTagName());
			
			NamedNodeMap srcChildMap = srcChildEle.getAttributes();			
			if(srcChildMap!=null){
				for(int i=0;i<srcChildMap.getLength();i++){
					Node srcAttribute = srcChildMap.item(i);
					String srcNodeName = srcAttribute.getNodeName();
					String srcNodeValue = srcAttribute.getNodeValue();
					destNewEle.setAttribute(srcNodeName, srcNodeValue);
				}
			}
			
			dest.appendChild(destNewEle);			
			copyElement(srcChildEle, destDoc, destNewEle);
		}
		
		if(srcChildEles.isEmpty()){
			String srcText = src.getTextContent();
			if(srcText != null){
				dest.setTextContent(srcText);
			}			
		}
	}
}
