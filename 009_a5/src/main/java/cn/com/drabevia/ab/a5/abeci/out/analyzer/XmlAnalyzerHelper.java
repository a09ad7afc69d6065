/*
 * Reads an XML byte array lazily through a StAX reader into nested HashMaps, and separately builds
 * an Axiom OMElement tree from explicit build calls. On the read side, setData and initReader run
 * first, then tryReadDocumentElement pushes the root map. After that, rollToElement,
 * tryReadNextElement, tryReadElementText and rollToParentElement move a shared depth counter and a
 * stack of element maps forward through the stream, caching every element they pass so later
 * lookups can be served from the maps. Each element map holds its attributes and namespace
 * declarations, its children by name (a map, or a list for repeats) and its text under the
 * configured value key. On the build side, buildDocElement starts an OMElement stack that the
 * other build calls push, pop or modify at its top.
 */
package cn.com.drabevia.ab.a5.abeci.out.analyzer;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMAttribute;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;
import org.apache.axiom.om.OMNamespace;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <pre>
 * 
 * 类名：XML快速解析工具类
 * 描述：XML快速解析工具类
 * </pre>
 */
public class XmlAnalyzerHelper {
	// 日志处理器
	private static final Log logger = LogFactory
			.getLog(XmlAnalyzerHelper.class);

	/**
	 * XML解析器
	 */
	static XMLInputFactory inputFactory = XMLInputFactory.newInstance();
	/**
	 * XML解析器
	 */
	static XMLOutputFactory outputFactory = XMLOutputFactory.newInstance();

	static {
		// 禁止解析外部实体
		inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
	}

	/**
	 * 当前数据
	 */
	private byte[] data;

	/**
	 * xml解析器读取的每层元素存放的缓存
	 */
	private Stack cacheStack = new Stack();

	/**
	 * 根据解析的结果构建OMElement的栈
	 */
	private Stack buildStack = new Stack();

	/**
	 * XML解析器
	 */
	private XMLStreamReader reader;
	/**
	 * omelement的工厂
	 */
	private OMFactory fac;

	/**
	 * 值变量的映射名称
	 */
	private String valueVarName;

	/**
	 * 命名空间集合,key=prefix, value=OMNamespace
	 */
	private Map nmsMap = new HashMap();

	/**
	 * 当前读取住的层次
	 */
	private int index;

	/**
	 * 再次读取到元素的时候是否需要回退一个层次
	 */
	private boolean needBackIndex;

	/**
	 * 默认构造函数
	 */
	public XmlAnalyzerHelper() {
		// One Axiom factory per helper creates every element, text node, attribute and namespace
		// for the build stack.
		fac = OMAbstractFactory.getOMFactory();
	}

	/**
	 * 
	 * <pre>
	 * 
	 * 方法名 ：close
	 * 描述：释放资源
	 * </pre>
	 * 
	 * @throws Exception
	 */
	public void close() throws Exception {
		// Closes the same reader as closeReader, and also ignores a failure to close; the maps and
		// build stack are left as they are.
		if (reader != null) {
			try {
				reader.close();
			} catch (XMLStreamException e) {

			}
		}
	}

	/**
	 * <pre>
	 * 
	 * 方法名 ：getDocElement
	 * 描述：获得根节点
	 * </pre>
	 * 
	 * @return
	 */
	public OMElement getDocElement() {
		// Returns the root only after every buildElement has been matched by rollToBuildParent;
		// otherwise it pops and returns whichever element is on top.
		OMElement result = buildStack.isEmpty() ? null : (OMElement) buildStack
				.pop();
		return result;
	}

	/**
	 * 构建元素
	 * 
	 * @param name
	 *            元素名称
	 * @throws Exception
	 */
	public void buildElement(String name) throws Exception {
		// A child needs an open parent, so buildDocElement must have been called first.
		OMElement parent = buildStack.isEmpty() ? null : (OMElement) buildStack
				.peek();
		if (parent == null) {
			throw new Exception("XML快速解析器@ 父元素不存在，不能创建元素 " + name);
		}
		// The child gets no namespace here; buildText may set one later from the prefix map.
		OMElement child = fac.createOMElement(name, null);
		parent.addChild(child);
		buildStack.push(child);
	}

	/**
	 * 回退到父元素
	 */
	public void rollToBuildParent() {
		// java.util.Stack.pop throws EmptyStackException when nothing is left to roll back from.
		buildStack.pop();
	}

	/**
	 * 构建文本
	 * 
	 * @param text
	 * @param cdata
	 * @throws Exception
	 */
	public void buildText(String text, boolean cdata, String nmsPrefix)
			throws Exception {
		// An unknown prefix gives null, and then the element keeps its current namespace.
		OMNamespace nms = (OMNamespace) nmsMap.get(nmsPrefix);
		OMElement parent = buildStack.isEmpty() ? null : (OMElement) buildStack
				.peek();
		if (parent == null) {
			throw new Exception("XML快速解析器@ 当前元素不存在，不能创建元素值");
		}
		if (nms != null)
			parent.setNamespace(nms);
		// A CDATA node is made only for non-empty text; null or empty text always becomes a plain
		// text node.
		if (cdata && text != null && text.length() > 0) {
			parent.addChild(fac.createOMText(parent, text, XMLStreamReader.CDATA));
		} else {
			parent.addChild(fac.createOMText(parent, text));
		}
	}

	/**
	 * 构建属性
	 * 
	 * @param attr
	 * @param value
	 * @param nmsPrefix
	 * @throws Exception
	 */
	public void buildAttribute(String attr, String value, String nmsPrefix) throws Exception {
		// When the prefix has no registered namespace, the attribute is created with a null
		// namespace.
		OMNamespace nms = (OMNamespace) nmsMap.get(nmsPrefix);
		OMElement parent = buildStack.isEmpty() ? null : (OMElement) buildStack
				.peek();
		if (parent == null) {
			throw new Exception("XML快速解析器@ 当前元素不存在，无法创建属性 " + attr);
		}
		OMAttribute attribute = fac.createOMAttribute(attr, nms, value);
		parent.addAttribute(attribute);
	}

	/**
	 * 构建命名空间
	 * 
	 * @param uri
	 * @param prefix
	 */
	public void buildNamespace(String uri, String prefix) {
		// The namespace is remembered by prefix even when no element is open yet; registering the
		// same prefix again replaces the earlier entry for later text and attribute calls.
		OMNamespace nmSpace = fac.createOMNamespace(uri, prefix);
		nmsMap.put(prefix, nmSpace);
		OMElement parent = buildStack.isEmpty() ? null : (OMElement) buildStack
				.peek();
		if (parent != null) {
			parent.declareNamespace(nmSpace);
		}
	}

	/**
	 * 构建根节点
	 */
	public void buildDocElement(String name) {
		// Starts a new tree; if an earlier tree is still on the stack, this root sits above it.
		OMElement docElement = fac.createOMElement(name, null);
		buildStack.push(docElement);
	}

	/**
	 * <pre>
	 * 方法名 ：rollToParentElement
	 * 描述：定位到指定的父元素层次
	 * </pre>
	 * 
	 * @param refDepth
	 * @throws Exception
	 */
	public void rollToParentElement(int refDepth) throws Exception {
		// needBackIndex means rollToElement served the element from cache, so no stream events
		// were consumed for it. Popping the cached map and lowering the depth is then enough.
		if (needBackIndex) {
			if (!cacheStack.isEmpty()) {
				index--;
				cacheStack.pop();
			}
			needBackIndex = false;
		} else {
			// The element was reached by reading the stream, so the reader must be advanced to
			// where the element closes.
			if (reader.hasNext()) {
				// This map is taken once and stays fixed while nested elements are read below it.
				Map parent = (Map) cacheStack.peek();
				int event = reader.next();
				while (true) {
					switch (event) {
					case XMLStreamReader.START_ELEMENT:
						index++;
						Map currentCacheMap = new HashMap();
						/**
						 * 获取元素名称
						 */
						String name = reader.getLocalName();
						// 获取元素属性
						int attrCount = reader.getAttributeCount();
						for (int i = 0; i < attrCount; i++) {
							String attrName = reader.getAttributeName(i)
									.getLocalPart();
							String attrValue = reader.getAttributeValue(i);
							// 设置子节点属性
							currentCacheMap.put(attrName, attrValue);
						}
						// 获取命名空间
						int nmsCount = reader.getNamespaceCount();
						for (int i = 0; i < nmsCount; i++) {
							String nmprefix = reader.getNamespacePrefix(i);
							String nmValue = reader.getNamespaceURI(i);
							// A null prefix (default namespace) is stored under the key "xmlns" in
							// the element map.
							if (nmprefix == null) {
								nmprefix = "xmlns";
							}
							// 设置子节点属性
							currentCacheMap.put(nmprefix, nmValue);
						}
						/**
						 * 构建元素属性
						 */
						Object parentObject = parent.get(name);
						// Only an existing entry for this name is extended here.
						if (parentObject != null) {
							if (parentObject instanceof List) {
								((List) parentObject).add(currentCacheMap);
							} else {// 该元素第二次出现的节点
								List elementList = new ArrayList();
								elementList.add(currentCacheMap);
								parent.put(name, elementList);
							}
						}
						cacheStack.push(currentCacheMap);
						break;
					case XMLStreamReader.END_ELEMENT:
						index--;
						cacheStack.pop();
						// Example: refDepth 1 and the current element at index 2. When its end tag
						// arrives, index drops to 1 and reading stops there.
						if (index <= refDepth) {
							return;
						}
						break;
					case XMLStreamReader.CHARACTERS:
						String text = reader.getText();
						// Text read anywhere in this pass is stored on the map fixed at the start
						// of the call.
						parent.put(valueVarName, text);
						break;
					case XMLStreamReader.CDATA:
						// CDATA is trimmed; plain character data is kept as read.
						String ctext = reader.getText().trim();
						parent.put(valueVarName, ctext);
						break;
					}
					if (!reader.hasNext()) {
						return;
					}
					event = reader.next();
				}
			}
		}
	}

	/**
	 * <pre>
	 * 方法名 ：rollToElement
	 * 描述：定位到指定下标的元素 数组格式只包含一元素，作为一种特殊的数组，避免了判断
	 * </pre>
	 * 
	 * @param name
	 *            元素名称
	 * @param index
	 *            下标 <=0时表示不是数组元素
	 * @param depth
	 *            当前层次
	 * @return
	 * @throws Exception
	 */
	public Map rollToElement(String name, int index, int depth)
			throws Exception {
		// The parameter index is the requested 1-based position, while this.index is the shared
		// depth counter.
		Map result = null;
		if (cacheStack.isEmpty()) {
			return null;
		}
		Map currentMap = (Map) cacheStack.peek();
		// 查找已缓存的元素对象
		Object target = currentMap.get(name);
		// A positive index means array access. A single cached element counts as an array of one,
		// so index 1 matches it.
		if(index>0){
			if (target != null) {
				if (!(target instanceof List)) {// 不是集合元素消息；
					// A cached hit pushes the map and sets needBackIndex, so the next
					// rollToParentElement only pops it instead of reading.
					if (index == 1) {// 单个元素作为只有一个元素的数组
						result = (Map) target;
						needBackIndex = true;
						cacheStack.push(result);
						this.index++;
						return result;
					}
					// 超过下标，继续解析下一个同名元素
					return tryReadNextElement(name, depth);
				}
				// Example: two cached items with index 3 means reading on for a third; with index
				// 2, list.get(1) is used.
				List list = (List) target;
				// A streamed hit leaves needBackIndex false, so returning to the parent later
				// reads through the rest of that element.
				if (list.size() < index) {// 超过下标，必须继续解析//直到找到返回，否则直到最后返回null
					Map elementMap = tryReadNextElement(name, depth);
					result = elementMap;
				} else {
					result = (Map) list.get(index - 1);
					needBackIndex = true;
					cacheStack.push(result);
					this.index++;
				}
			} else {// 直到找到返回，否则直到最后返回null
				result = tryReadNextElement(name, depth);
			}
		}else{
			// A non-array request accepts a single cached map, or the first entry when repeats
			// were already gathered into a list.
			if (target != null) {
				needBackIndex = true;
				if (target instanceof Map) {
					result = (Map) target;
				}
				if(target instanceof List){
					// 是数组元素，取第一个
					result = (Map)((List) target).get(0);
				}
				cacheStack.push(result);
				this.index++;
			} else {// 直到找到返回，否则直到最后返回null
				// The name is not cached yet, so reading continues among the children of the
				// element at depth.
				result = tryReadNextElement(name, depth);
			}
		}

		return result;
	}

	/**
	 * <pre>
	 * 方法名 ：tryReadDocumentElement
	 * 描述：获取当前xml文档元素并压入缓存栈；该方法只能用于初始读取根节点
	 * </pre>
	 * 
	 * @return Map
	 * @throws Exception
	 */
	public Map tryReadDocumentElement() throws Exception {
		Map result = null;
		// Events before the first start tag, such as comments or the prolog, are skipped.
		int event = reader.next();
		boolean found = false;
		while (!found) {
			switch (event) {
			case XMLStreamReader.START_ELEMENT:
				Map currentCacheMap = new HashMap();
				// 获取元素属性
				int attrCount = reader.getAttributeCount();
				for (int i = 0; i < attrCount; i++) {
					String attrName = reader.getAttributeName(i)
							.getLocalPart();
					String attrValue = reader.getAttributeValue(i);
					// 设置子节点属性
					currentCacheMap.put(attrName, attrValue);
				}
				// 获取命名空间
				int nmsCount = reader.getNamespaceCount();
				for (int i = 0; i < nmsCount; i++) {
					String nmprefix = reader.getNamespacePrefix(i);
					String nmValue = reader.getNamespaceURI(i);
					// Uses the same "xmlns" key for the default namespace as the other readers.
					if (nmprefix == null) {
						nmprefix = "xmlns";
					}
					// 设置子节点属性
					currentCacheMap.put(nmprefix, nmValue);
				}
				// The root is pushed but the depth counter is not raised, so the root sits at
				// index 0. A null result means the stream had no element.
				cacheStack.push(currentCacheMap);
				result = currentCacheMap;
				found = true;
				break;
			}
			// 跳过根节点之前的注释等事件
			if (!found) {
				if (!reader.hasNext()) {
					break;
				}
				event = reader.next();
			}
		}
		return result;
	}

	/**
	 * <pre>
	 * 
	 * 方法名 ：tryReadElementText
	 * 描述：获得指定层次上元素值
	 * </pre>
	 * 
	 * @param isCDATA
	 *            是否包含CDATA值节点
	 * @param depth
	 *            需要停止的层次
	 * @return 读取到的元素值
	 * @throws Exception
	 */
	public String tryReadElementText(boolean isCDATA, int depth)
			throws Exception {
		// Returns the first text at exactly the requested depth. Every element passed on the way
		// is cached and pushed or popped to keep the stack in step.
		if (!reader.hasNext()) {
			return null;
		}
		int event = reader.next();
		while (true) {
			// Re-read on every event, so text lands on the map of the element currently open.
			Map parent = (Map) cacheStack.peek();
			String name;
			switch (event) {
			/**
			 * 开始新的元素，递归缓存
			 */
			case XMLStreamReader.START_ELEMENT:
				// Each start tag raises depth by one and pushes its map; the matching end tag
				// undoes both.
				index++;
				Map currentCacheMap = new HashMap();
				/**
				 * 获取元素名称
				 */
				name = reader.getLocalName();
				// 获取元素属性
				int attrCount = reader.getAttributeCount();
				for (int i = 0; i < attrCount; i++) {
					String attrName = reader.getAttributeName(i)
							.getLocalPart();
					String attrValue = reader.getAttributeValue(i);
					// 设置子节点属性
					currentCacheMap.put(attrName, attrValue);
				}
				// 获取命名空间
				int nmsCount = reader.getNamespaceCount();
				for (int i = 0; i < nmsCount; i++) {
					String nmprefix = reader.getNamespacePrefix(i);
					String nmValue = reader.getNamespaceURI(i);
					if (nmprefix == null) {
						nmprefix = "xmlns";
					}
					// 设置子节点属性
					currentCacheMap.put(nmprefix, nmValue);
				}
				/**
				 * 构建元素属性
				 */
				Object parentObject = parent.get(name);
				if (parentObject != null) {
					if (parentObject instanceof List) {
						((List) parentObject).add(currentCacheMap);
					} else {// 该元素第二次出现的节点
						List elementList = new ArrayList();
						elementList.add(currentCacheMap);
						// 设置在当前元素上
						parent.put(name, elementList);
					}
				} else {// 设置当前元素
					parent.put(name, currentCacheMap);
				}
				cacheStack.push(currentCacheMap);
				break;
			/**
			 * 回到原有元素上
			 */
			case XMLStreamReader.END_ELEMENT:
				// Reaching the root's end tag means the text was not found before the document
				// closed.
				if (index == 0) {// 已读到了根节点，不能退回其他节点读取
					return null;
				}
				index--;
				cacheStack.pop();
				break;
			case XMLStreamReader.CHARACTERS:
				String text = reader.getText();
				parent.put(valueVarName, text);
				// With isCDATA set, plain character data at the target depth is stored but only a
				// CDATA section is returned.
				if (index == depth && !isCDATA) {// 有指定元素,且为非CDATA格式
					return text;
				}
				break;
			case XMLStreamReader.CDATA:
				// CDATA at the target depth is returned trimmed.
				String ctext = reader.getText().trim();
				parent.put(valueVarName, ctext);
				if (index == depth) {// 有指定元素
					return ctext;
				}
				break;
			}
			if (!reader.hasNext()) {
				return null;
			}
			event = reader.next();
		}
	}

	/**
	 * 
	 * 方法名 ：tryReadNextElement
	 * 描述：读取当前层次的下一元素或返回null
	 * 
	 * @param localName
	 *            元素名称
	 * @param depth
	 *            元素父节点层次
	 * @return 找到的元素对象，不存在时返回空
	 * @throws Exception
	 */
	public Map tryReadNextElement(String localName, int depth)
			throws Exception {
		// depth is the parent's level. A match must be named localName and be a direct child at
		// depth + 1.
		if (!reader.hasNext()) {
			return null;
		}
		int event = reader.next();
		while (true) {
			// Re-read each event so nested elements attach to the element currently open.
			Map parent = (Map) cacheStack.peek();
			String name;
			switch (event) {
			/**
			 * 开始新的元素，递归缓存
			 */
			case XMLStreamReader.START_ELEMENT:
				index++;
				Map currentCacheMap = new HashMap();
				/**
				 * 获取元素名称
				 */
				name = reader.getLocalName();
				// 获取元素属性
				int attrCount = reader.getAttributeCount();
				for (int i = 0; i < attrCount; i++) {
					String attrName = reader.getAttributeName(i)
							.getLocalPart();
					String attrValue = reader.getAttributeValue(i);
					// 设置子节点属性
					currentCacheMap.put(attrName, attrValue);
				}
				// 获取命名空间
				int nmsCount = reader.getNamespaceCount();
				for (int i = 0; i < nmsCount; i++) {
					String nmprefix = reader.getNamespacePrefix(i);
					String nmValue = reader.getNamespaceURI(i);
					if (nmprefix == null) {
						nmprefix = "xmlns";
					}
					// 设置子节点属性
					currentCacheMap.put(nmprefix, nmValue);
				}
				/**
				 * 构建元素属性
				 */
				Object parentObject = parent.get(name);
				// Repeats become a list in order: the first <item> is stored as a map, the second
				// turns it into [first, second], and a third is appended.
				if (parentObject != null) {
					if (parentObject instanceof List) {
						((List) parentObject).add(currentCacheMap);
					} else {// 该元素第二次出现的节点
						List elementList = new ArrayList();
						elementList.add(parentObject);
						elementList.add(currentCacheMap);
						// 设置在当前元素上
						parent.put(name, elementList);
					}
				} else {// 设置当前元素
					parent.put(name, currentCacheMap);
				}
				cacheStack.push(currentCacheMap);
				// Example: depth 1 with the parent at index 1. A matching start tag at index 2 is
				// returned and left on the stack, while one nested at index 3 is only cached.
				if (localName.equals(name) && index == depth + 1) {// 有指定元素,且层次对应
					return currentCacheMap;
				}
				break;
			/**
			 * 回到原有元素上
			 */
			case XMLStreamReader.END_ELEMENT:
				// The parent's own end tag means no match; its map stays on the stack and the
				// depth stays at the parent's level.
				if (index == depth) {// 已读取指定层次未找到元素，返回空
					return null;
				}
				cacheStack.pop();
				index--;
				break;
			case XMLStreamReader.CHARACTERS:
				// Text and CDATA are stored untrimmed here under the value key of the element
				// currently open.
				parent.put(valueVarName, reader.getText());
				break;
			case XMLStreamReader.CDATA:
				parent.put(valueVarName, reader.getText());
				break;
			}
			if (!reader.hasNext()) {
				return null;
			}
			event = reader.next();
		}
	}

	/**
	 * <pre>
	 * 方法名 ：initReader
	 * 描述：初始化读取解析器
	 * </pre>
	 * 
	 * @param encoding
	 * @throws Exception
	 */
	public void initReader(String encoding) throws Exception {
		try {
			// data must be set beforehand; a null array fails when the stream is made, and that
			// failure is caught below.
			reader = inputFactory.createXMLStreamReader(new ByteArrayInputStream(data),encoding);

		} catch (Exception e) {
			// When creation fails, reader still refers to any earlier reader, and that is what
			// gets closed. When error logging is enabled, the failure is logged and rethrown with
			// the parser's message.
			closeReader();
			if (logger.isErrorEnabled()) {
				logger.error("XML快速报文解析器@ 初始化数据出错" + e.getMessage(), e);
				throw new Exception("XML快速报文解析器@ 初始化数据出错" + e.getMessage());
			}
		}
	}

	/**
	 * Errors from closing are ignored; the reader field is not cleared.
	 */
	public void closeReader() {
		if (reader != null) {
			try {
				reader.close();
			} catch (XMLStreamException e) {

			}
		}
	}

	/**
	 * @return the data
	 */
	public byte[] getData() {
		// Returns the array itself rather than a copy.
		return data;
	}

	/**
	 * @param data
	 *            the data to set
	 */
	public void setData(byte[] data) {
		// Takes effect only on the next initReader call.
		this.data = data;
	}

	/**
	 * @return the valueVarName
	 */
	public String getValueVarName() {
		return valueVarName;
	}

	/**
	 * @param valueVarName
	 *            the valueVarName to set
	 */
	public void setValueVarName(String valueVarName) {
		// This key stores element text in each map, so it shares a namespace with attribute and
		// child names there.
		this.valueVarName = valueVarName;
	}
	/**
	 * @return the index
	 */
	public int getIndex() {
		// Depth counter shared by all reading methods; the root is at 0.
		return index;
	}
	/**
	 * @param index the index to set
	 */
	public void setIndex(int index) {
		// Overwrites the depth counter directly without touching the map stack, so the two can
		// fall out of step.
		this.index = index;
	}

}
