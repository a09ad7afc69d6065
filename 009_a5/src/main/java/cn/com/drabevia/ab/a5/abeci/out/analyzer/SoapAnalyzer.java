/*
 * Packs and unpacks SOAP/XML messages for field-configured message processing. When packing, each
 * buildField call computes a field's bytes and places them in an Axiom element tree. Elements are
 * kept in bodyMap under their slash path, and missing ancestors are built by getParentElement;
 * exportMessageData then serializes the element stored under rootPath. When unpacking, setData
 * streams the input through StAX into nested maps in the context node map: element text sits under
 * fieldValueVar, and repeated or configured loop elements become lists. parseField and parseLoop
 * then read those maps by dotted path through getValue. init reads encoding, rootPath,
 * fieldValueVar, loop paths and flags from configuration, and both directions depend on them.
 */
package cn.com.drabevia.ab.a5.abeci.out.analyzer;

import cn.com.drabevia.ab.a5.abeci.base.Analyzer;
import cn.com.drabevia.ab.a5.abeci.config.FieldConfig;
import cn.com.drabevia.ab.a5.abeci.config.LoopConfig;
import cn.com.drabevia.ab.a5.abeci.out.analyzer.ext.LoopSizeList;
import cn.com.drabevia.ab.a5.abeci.out.analyzer.ext.LoopSizeMap;
import cn.com.drabevia.ab.a5.runtime.ade.format.StringFormat;
import cn.com.drabevia.ab.a5.abeci.util.StringTool;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.engine.expression.IExpressionEngine;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

import ognl.OgnlException;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMDocument;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;
import org.apache.axiom.om.OMNamespace;
import org.apache.axiom.om.OMNode;
import org.apache.axiom.om.OMOutputFormat;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

@Analyzer(name = "SoapAnalyzer", parseType = "object")
public class SoapAnalyzer extends BaseAnalyzer {

	private static final Log logger = LogFactory.getLog(SoapAnalyzer.class);

	/**
	 * Static, so one configured reader factory is shared by every instance and used by both
	 * setData overloads.
	 */
	static XMLInputFactory inputFactory = XMLInputFactory.newInstance();

	static {
		// 禁止DTD及外部实体解析
		inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
		inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
	}
	
	static XMLOutputFactory outputFactory = XMLOutputFactory.newInstance();

	/**
	 * Creates every element, text node, attribute and namespace during packing, and the document
	 * in exportMessageData.
	 */
	OMFactory fac = OMAbstractFactory.getOMFactory();

	/**
	 * 值
	 */
	private static final String SOAP_TYPE_VALUE = "值";
	/**
	 * 属性
	 */
	private static final String SOAP_TYPE_ATTRIBUTE = "属性";
	/**
	 * 名空间
	 */
	private static final String SOAP_TYPE_NAMESPACE = "名空间";
	/**
	 * 默认名空间
	 */
	private static final String SOAP_TYPE_DEFAULT_NAMESPACE = "默认名空间";
	/**
	 * CDATA
	 */
	private static final String SOAP_TYPE_CDATA = "CDATA";

	/**
	 * Key under which parseReader stores each element map's parent map, so END_ELEMENT can step
	 * back up; it is removed when the element closes.
	 */
	private static final String G_PARENT_MAP = "T_SOAP_ANALYZER_PARENT_MAP";
	
	/**
	 * Key holding an element map's dotted path from the root, such as "Envelope.Body.item", which
	 * is compared with loopPaths; it is removed when the element closes.
	 */
	private static final String G_XML_PATH= "T_SOAP_XML_PATH";

	/**
	 * Configuration key; the value "是" sets userDefined, which is the only case where parse() runs
	 * the configured field parsing.
	 */
	public static final String PARA_DEF_VALUE_NAME = "是否自定义变量名";

	/**
	 * 根路径
	 */
	private String rootPath = "Envelope";

	/**
	 * 字段值变量名
	 */
	private String fieldValueVar = "value";

	/**
	 * 編碼
	 */
	private String encoding = "UTF-8";

	/**
	 * 是否使用配置的变量名
	 */
	protected boolean userDefined;

	/**
	 * 暂时存放需要挂接报文信息的临时node
	 */
	private Map bodyMap = new HashMap();

	/**
	 * 名空间列表
	 */
	private Map nmspaceMap = new HashMap();

	/**
	 * Dotted element paths from the 循环结点 parameter; an element at one of these paths is stored as
	 * a list even when it occurs only once.
	 */
	private List loopPaths = new ArrayList();
	
	/**
	 * When set, each element's collected text is trimmed as the element closes.
	 */
	private boolean ignoreWitespace;
	
	/**
	 * When set, exportMessageData pretty-prints the serialized bytes through format.
	 */
	private boolean isFormatting;

	private static final String FORMAT_DEF_VALUE_NAME = "是否需要格式化";

	@Override
	public void buildField(FieldConfig field) throws Exception {
		// 路径
		String path = field.getParameter("路径");
		if (StringTool.isEmpty(path)) {
			throw new Exception("字段'" + field.getName() + "'缺少配置项:路径");
		}

		// The bracket contents of the path are replaced with evaluated expression results, and the
		// slashes are kept, because bodyMap keys use slash paths.
		String _path = parseFieldPath(path, field.getName(), true);
		path = translateBuildExpress(_path, field, true);
		
		boolean ignoreNull = false;
		// 是否选送
		String str = field.getParameter("数据拼包类型");
		if ("选送".equals(str)) {
			ignoreNull = true;
		}
		
		String packExpr = field.getExpr();
		Object o = null;
		byte[] byData = null;
		if (field.hasSubMessage()) {
			byData = buildMessage(field.getSubMessage());
		} else {
			// Inside a loop the value is taken from the loopSubData map by field name instead of
			// from the field's expression.
			if ("true".equals(getContext().getNodeMap().get("isLoop"))) {
				o = ((Map) getContext().getNodeMap().get("loopSubData"))
						.get(field.getName());
			} else
				o = getExpressValue(packExpr, field);

			// An optional (选送) field whose value is null or an empty string is skipped, and no
			// node is created for it.
			if (ignoreNull) {
				String os = getString(o, getEncoding());
				if (os == null || os.length() == 0) {
					if (ignoreNull) {
						if(logger.isDebugEnabled()) logger.debug("拼包 @ " + field.getName() + "值为空，忽略");
						return;
					} else {
						throw new Exception("SOAP报文组件 @ 拼包异常,字段"
								+ field.getName() + "的值为null");
					}
				}
			} else {
				// A mandatory field fails only on null; an empty non-null value is still packed as
				// empty text.
				if (o == null) {
					throw new Exception("SOAP报文组件 @ 拼包异常,字段"
							+ field.getName() + "的值为null");
				}
			}
			byData = getBytes(o, getEncoding());
		}

		// The bytes are transformed and verified before being decoded with the configured encoding
		// into ret, which becomes element text, an attribute value or a namespace URI depending on
		// the type.
		byData = invokeMethods(field, byData, 0);
		invokeVerify(field, byData);
		String ret = new String(byData, encoding);
		log(logger, field, field.getName(), ret, true);

		String type = field.getParameter("类型");
		// 默认属于值类型
		if (SOAP_TYPE_VALUE.equals(type) || SOAP_TYPE_CDATA.equals(type)
				|| type == null || type.equals("")) {

			// 名称
			int index = path.lastIndexOf("/");

			String parentpath = path.substring(0, index);
			String name = path.substring(index + 1);
			if(StringTool.isEmpty(name)) throw new Exception("SOAP报文组件 @ 字段'" +
					field.getName() + "'的路径配置不正确,路径:" + path);
			
			String nmspace = field.getParameter("名空间");

			OMNamespace nm = null;
			// 需要设置名空间
			if (!StringTool.isEmpty(name)) {
				// The namespace is looked up by the field's 名空间 parameter among namespaces
				// registered by earlier namespace fields; an absent or unknown key leaves the
				// element without one.
				nm = (OMNamespace) nmspaceMap.get(nmspace);
			}
			// 父节点
			OMElement parentElement = (OMElement) bodyMap.get(parentpath);
			// If the parent is not built yet, the whole missing ancestor chain is created and
			// registered.
			if (parentElement == null) {
				parentElement = getParentElement(fac, parentpath, nm);
			}
			// 当前节点
			OMElement element = fac.createOMElement(getRealPath(name), nm);

			if (SOAP_TYPE_CDATA.equals(type)) {
				element.addChild(fac.createOMText(element, ret,
						OMNode.CDATA_SECTION_NODE));
			} else
				element.addChild(fac.createOMText(element, ret));

			// The parent is null only when the parent path contains no "/", as for "/Envelope".
			// The element then stands alone as a root, which is found later through bodyMap.
			if (parentElement != null) {
				parentElement.addChild(element);
			} else {
				parentElement = element;
			}
			// Registering the full path lets later attribute fields, child fields and
			// exportMessageData find this element.
			bodyMap.put(path, element);
		}
		// 是否为属性类型
		else if (SOAP_TYPE_ATTRIBUTE.equals(type)) {
			// Attributes attach to an element already built at the same path, so the value field
			// has to be configured before its attributes; the attribute name is the field name.
			Object o2 = bodyMap.get(path);
			if (o2 == null) {
				throw new Exception("SOAP报文组件 @ 配置属性'" + field.getName()
						+ "'前必须先配置好路径值,path:" + path);
			} else {
				String nmspace = field.getParameter("名空间");
				OMNamespace nm = null;

				if (nmspace != null && !nmspace.equals("")) {
					nm = (OMNamespace) nmspaceMap.get(nmspace);
				}

				((OMElement) o2).addAttribute(fac.createOMAttribute(field
						.getName(), nm, ret));
			}
		}
		// 是否为名空间类型
		else if (SOAP_TYPE_NAMESPACE.equals(type)) {
			// The namespace is set on the element at the path, creating that element if needed.
			// The prefix is the field name and the URI is the packed value, and it is registered
			// for later fields under the field name.
			Object element = bodyMap.get(path);

			if (element == null) {
				element = getParentElement(fac, path, null);
			}
			OMNamespace nmSpace = fac.createOMNamespace(ret, field.getName());
			((OMElement) element).setNamespace(nmSpace);

			nmspaceMap.put(field.getName(), nmSpace);
		}
		// 是否为默认名空间类型
		else if (SOAP_TYPE_DEFAULT_NAMESPACE.equals(type)) {
			Object element = bodyMap.get(path);

			if (element == null) {
				element = getParentElement(fac, path, null);
			}
			// A default namespace uses an empty prefix but is still registered under the field
			// name.
			OMNamespace nmSpace = fac.createOMNamespace(ret, "");
			((OMElement) element).setNamespace(nmSpace);

			nmspaceMap.put(field.getName(), nmSpace);
		} else
			throw new Exception("SOAP报文组件 @ 字段'" + field.getName() + "'的类型:["
					+ type + "]不支持");
	}

	/**
	 * Builds the element for parentpath and any missing ancestors, recursing toward the root, and
	 * gives each new element the same namespace. Example with empty bodyMap and "/Envelope/Body":
	 * grandparent "/Envelope" is missing, so the recursion creates and stores "Envelope" (slash at
	 * index 0). "Body" is then added under it and stored. A path without "/" returns null.
	 */
	private OMElement getParentElement(OMFactory fac, String parentpath,
			OMNamespace nm) {
		int index = parentpath.lastIndexOf("/");
		if(index < 0) return null;
		String grandparentpath = parentpath.substring(0, index);
		String name = parentpath.substring(index + 1);

		name = getRealPath(name);
		OMElement grandparentElement = (OMElement) bodyMap.get(grandparentpath);
		OMElement parentelement = fac.createOMElement(name, nm);
		if (grandparentElement == null && index != 0) {
			grandparentElement = getParentElement(fac, grandparentpath, nm);
			grandparentElement.addChild(parentelement);
			bodyMap.put(parentpath, parentelement);
		} else if(index == 0) {
			bodyMap.put(parentpath, parentelement);
		} else {
			grandparentElement.addChild(parentelement);
			bodyMap.put(parentpath, parentelement);
		}

		return parentelement;
	}

	/**
	 * Values are always read from the root node map, but they are stored either in that map or,
	 * for a named catalog, in a sub-map created on first use.
	 */
	@Override
	public void parseField(FieldConfig field) throws Exception {
		String dataType = field.getFieldType();
		String catalog = field.getFieldCatalog();
		Map ctx = null;
		if (catalog == null || catalog.equals("") || catalog.equals("default")) {
			ctx = context.getNodeMap();
		} else {
			ctx = (Map) context.getNodeMap().get(catalog);
			if (ctx == null) {
				ctx = new HashMap();
				context.getNodeMap().put(catalog, ctx);
			}
		}

		String path = field.getParameter("路径");
		if (StringTool.isEmpty(path)) {
			throw new Exception("字段'" + field.getName() + "'缺少配置项:路径");
		}

		String _path = parseFieldPath(path, field.getName(), false);
		path = translateParseExpress(_path, field, true);
		
		boolean ignoreNull = false;
		// 是否选送
		String str = field.getParameter("数据拼包类型");
		if ("选送".equals(str)) {
			ignoreNull = true;
		}
		
		String type = field.getParameter("类型");
		// Value and CDATA fields read the element's text key. Example: "/Envelope/Body/Amt"
		// becomes "Envelope.Body.Amt.value". Attribute and namespace fields read the key directly.
		if (SOAP_TYPE_VALUE.equals(type) || SOAP_TYPE_CDATA.equals(type)
				|| type == null || type.equals("")) {
			path = path + "." + fieldValueVar;
		}
		// 解析节点
		Object o = null;
		try {
			// Lookup exceptions come from malformed brackets or out-of-range indexes; for optional
			// fields they are swallowed and the value is treated as null.
			o = getValue(getContext().getNodeMap(), path);
		} catch (Exception e1) {
			if (!ignoreNull)
				throw new Exception("SOAP报文分析器 @ 拆包,字段:"
						+ field.getName(), e1);
		}

		if (o == null) {
			// 解析默认值
			String defaultValue = field.getFieldDefaultValue();
			if (!StringTool.isEmpty(defaultValue)) {
				defaultValue = defaultValue.replace("\"", "");
				// Quotes are removed first. A "0x" default with an even, non-zero number of hex
				// digits after the prefix is converted by fmtHex2Asc; odd-length hex leaves the
				// value null.
				if (defaultValue.startsWith("0x")) {
					defaultValue = defaultValue.substring(2);
					if (defaultValue.length() >= 2
							&& defaultValue.length() % 2 == 0) {
						o = StringFormat.fmtHex2Asc(defaultValue.getBytes(), "");
					}
				} else {
					o = defaultValue;
				}
				if (logger.isDebugEnabled()) {
					logger.debug("SOAP报文分析器 @ 拆包,字段:" + field.getName()
							+ "值为空, 使用默认值: [" + o + "]");
				}
			}

			if (o == null) {
				if (!ignoreNull) {
					throw new Exception("SOAP报文分析器 @ 拆包,字段:"
							+ field.getName() + "值为空");
				} else {
					if (logger.isDebugEnabled()) {
						logger.debug("SOAP报文分析器 @ 拆包,字段忽略:"
								+ field.getName());
					}
					return;
				}
			}
		}

		byte[] byField = getBytes(o, getEncoding());

		byField = invokeMethods(field, byField, 0);
		String expr = this.getFieldValue(field);
		String data = this.getFieldData(field);
		try {
			if (!StringTool.isEmpty(expr)) {
				// The value is stored under both the field's value expression and its data name
				// when each is set.
				putToContext(ctx, expr, byField, dataType, true);
			}
			if (!StringTool.isEmpty(data)) {
				putToContext(ctx, data, byField, dataType, true);
			}
			if(logger.isDebugEnabled()) logger.debug("拆包 @ " + field.getName() + " = ["
					+ StringTool.getString(byField) + "]");
		} catch (Exception e) {
			throw new Exception("转换字段'" + field.getName() + "'值["
					+ new String(byField) + "]类型异常", e);
		}

		invokeVerify(field, byField);

		if (field.hasSubMessage()) {
			// A sub-message is parsed from the field's final bytes after they have been stored and
			// verified.
			analyseMessage(byField, field.getSubMessage());
		}
	}

	/**
	 * Walks a dotted path through the map tree. "item[1]" picks list element 1, and the index is
	 * ignored when the node is not a list. A path without a dot reads the node's text key. A
	 * non-map node is returned as it is, so a text-only element collapsed to a string answers any
	 * remaining path, and a missing node yields null.
	 */
	private Object getValue(Object nodeMap, String path) {

		int index = 0;
		if(path == null) throw new NullPointerException("路径为空");
		String parent = null;
		String other = null;
		if ((index = path.indexOf(".")) > 0) {
			parent = path.substring(0, index);
			other = path.substring(index + 1);
		} else {
			parent = path;
			other = fieldValueVar;
		}
		
		int nextindex = parent.indexOf("[");
		if (nextindex > 0) {
			int p = parent.indexOf("]", nextindex);
			if (p != -1) {
				String _parent = parent.substring(0, nextindex);
				int _index = Integer.valueOf(parent.substring(nextindex + 1, p));
				Object parentValue = ((Map) nodeMap).get(_parent);
				if(parentValue instanceof List) {
					return getValue(((List) parentValue).get(_index), other);
				} else {
					return getValue(parentValue, other);
				}
			} else
				throw new IllegalArgumentException("路径错误：" + path);
		} else {
			if (nodeMap instanceof Map) {
				Map node = (Map) nodeMap;
				//如果最后一个节点下为单个_VALUE节点
				if (node.size() == 1
						&& node.containsKey(parent)
						&& other.equals(fieldValueVar)
						&& !(node.get(parent) instanceof Map && ((Map) node.get(parent)).containsKey(fieldValueVar))) {
					return node.get(parent);
				}
				return getValue(node.get(parent), other);
			} else {
				return nodeMap;
			}
		}
	}

	/**
	 * 表达式替换，不支持取长度方式
	 */
	private String translateParseExpress(String path, FieldConfig field,
			boolean needTrans) throws OgnlException {
		// Example: "/Envelope/Body/Amt" becomes "Envelope.Body.Amt"; only one leading dot is
		// removed.
		path = path.replaceAll("/", ".");
		if (path.length() > 0 && path.charAt(0) == '.') {
			path = path.substring(1);
		}
		if (needTrans) {
			return parsePath(0, path, field);
		}
		return path;

	}

	private String translateBuildExpress(String path, FieldConfig field,
			boolean needTrans) throws OgnlException {
		if (needTrans) {
			return parsePath(0, path, field);
		}
		return path;

	}

	/**
	 * Replaces each bracket's content with its evaluated result, left to right; recursion resumes
	 * just after the current opening bracket. Example: "a[i]/b" with i evaluating to 2 gives
	 * "a[2]/b".
	 */
	private String parsePath(int index, String path, FieldConfig field) throws OgnlException {
		int nextindex = path.indexOf("[", index);
		if(nextindex != -1) {
			int p = path.indexOf("]", nextindex);
			if(p != -1) {
				path = path.substring(0, nextindex + 1) +
					evaluateExpressUnpack(path.substring(nextindex + 1, p), field.getName()) +
						path.substring(p);
				path = parsePath(nextindex + 1, path, field);
			}
		}
		return path;
	}
	
	/**
	 * Returns -1 when there is no complete bracket pair or its content is not an integer; the
	 * non-numeric case is logged.
	 */
	private int getIndexFromPath(String path) {
		//此方法认为path参数已经处理好了[]中的表达式（要么去掉，要么换成数字）
		int nextindex = path.indexOf("[");
		if(nextindex != -1) {
			int p = path.indexOf("]", nextindex);
			if (p != -1) {
				String tmp = path.substring(nextindex + 1, p);
				try {
					return Integer.valueOf(tmp);
				} catch (NumberFormatException e) {
					logger.error("获取路径中的index异常，path" + path);
					return -1;
				}
			}
		} 
		return -1;
	}
	
	/**
	 * Removes only the first bracket pair with its contents: "item[2]" gives "item" and "a[1]b"
	 * gives "ab".
	 */
	private String getRealPath(String path) {
		//此方法认为path参数已经处理好了[]中的表达式（要么去掉，要么换成数字）
		int nextindex = path.indexOf("[");
		if(nextindex != -1) {
			int p = path.indexOf("]", nextindex);
			if (p != -1) {
				path = path.substring(0, nextindex) + path.substring(p + 1);
				return path;
			}
		} 
		return path;
	}
	
	@Override
	public void parse() throws Exception{
		// When userDefined is false, nothing is parsed here and the node map keeps the raw tree
		// from setData. Otherwise, after the configured fields run, the tree stored under
		// "Envelope" is removed; a root with another name stays.
		if(userDefined)  {
			super.parse();
			getContext().getNodeMap().remove("Envelope");
		}
	}
	
	/**
	 * 循环解析
	 */
	@Override
	public void parseLoop(LoopConfig loop) throws Exception {

		// 循环次数表达式
		String loopTime = loop.getCountExp();
		// 循环名称
		String loopName = loop.getName();
		
		if (logger.isDebugEnabled()) {
			logger.debug("循环报文 @ 拆包,循环名称: " + loopName);
			logger.debug("循环报文 @ 拆包,循环次数表达式: " + loopTime);
		}
		// Parse loopTime;
		Map oldContext = getContext().getNodeMap();
		Object result = parseLoopTime(loopTime, loopName);
		int nLoopTime = 0;
		// A null or non-numeric count is logged and leaves the count at 0, so the loop body is
		// skipped.
		try {
			nLoopTime = Integer.parseInt(result.toString());
		} catch (Exception e1) {
			logger.warn("循环次数必须是数字, 目前=" + result + ",使用默认循环次数0");
		}

		// 使用循环变量名称
		String sLoopVarName = loop.getLoopVarName();
		if (logger.isDebugEnabled()) {
			logger.debug("循环报文 @ 拆包,循环次数: " + nLoopTime);
			logger.debug("循环报文 @ 拆包,循环变量名: " + sLoopVarName);
		}

		for (int i = 0; i < nLoopTime; i++) {
			Map map = new HashMap();
			map.put("isLoop", "true");
			map.put("loopVarName", sLoopVarName);
			map.put(sLoopVarName, new Integer(i));

			// The index is placed both in the node map and in the expression engine, so bracket
			// expressions in field paths such as item[i] resolve to the current iteration.
			Context.getCurrent().get(
					IExpressionEngine.class).assign(sLoopVarName, new Integer(i));
			context.getNodeMap().putAll(map);
			setContext(context);
			this.parseConfigs(loop.getConfigs());
			// The loop stops early once a parsed config sets end.
			if (super.end) {
				if(logger.isDebugEnabled()) logger.debug("循环报文 @ 拆包," + loopName + "已循环次数:"
						+ (i + 1));
				break;
			}
		}

		// The loop keys are removed and globalContext is merged into the node map captured before
		// the loop, which is then restored.
		context.getNodeMap().remove("isLoop");
		context.getNodeMap().remove("loopVarName");
		context.getNodeMap().remove(sLoopVarName);
		oldContext.putAll(this.globalContext);

		context.setNodeMap(oldContext);
		setContext(context);
	}

	/**
	 * 公共方法，只实现解析循环次数,可重写此方法实现循环控制
	 * 
	 * @param loopTime
	 *            循环次数表达式
	 * @param loopName
	 *            循环结构名
	 */
	public Object parseLoopTime(String loopTime, String loopName)
			throws Exception {
		Object result = null;
		// Expressions containing that character are first evaluated with evaluateExpressUnpack,
		// and their string form replaces the expression.
		if (loopTime.indexOf(34) != -1) {
			Object loopTimeObj = evaluateExpressUnpack(loopTime, loopName);
			if (loopTimeObj == null) {
				throw new Exception("循环'" + loopName + "'解析次数表达式解析失败");
			} else {
				loopTime = BaseAnalyzer.getString(loopTimeObj, getEncoding());
				if(logger.isDebugEnabled()) logger.debug("循环报文 @ 拆包,解析loopTime: " + loopTime);
			}
		}
		// Example: "Envelope.Body.item.size()" with three item elements finds a list and gives 3.
		// A single element that was not promoted to a list counts as 1, and a missing one counts
		// as 0.
		if (loopTime.endsWith(".size()")) {
			String loopTimeTmp = loopTime.substring(0, loopTime.length() - 7);
			Object obj = getValue(getContext().getNodeMap(), loopTimeTmp);
			if(obj == null) result = 0;
			else if(obj instanceof List) {
				result = ((List)obj).size();
			} else {
				result = 1;
			}
		} else {
			// Any other expression is first looked up as a plain node-map key and, if absent,
			// evaluated by the expression engine.
			result = getContext().getNodeMap().get(loopTime);
		}

		if (result == null) {
			result = Context.getCurrent().get(
					IExpressionEngine.class).evaluate(loopTime);
		}
		return result;
	}

	@Override
	public void setData(byte[] data) throws Exception {
		// When the data's encoding differs from the configured one, it is decoded, "]!" is
		// replaced with "]", and it is re-encoded, so the reader always receives the configured
		// encoding.
		if(!encoding.equalsIgnoreCase(getEncoding())) {
			String dataString = new String(data, getEncoding());
			dataString = dataString.replaceAll("]!", "]");
			data = dataString.getBytes(encoding);
		}
		ByteArrayInputStream input = new ByteArrayInputStream(data);
		try {
			XMLStreamReader r = inputFactory.createXMLStreamReader(
					input, encoding);
		
			parseReader(r);
		} finally {
			input.close();
		}
	}
	
	@Override
	public void setData(Object data) throws Exception {
		// Only an InputStream is parsed, and it is closed afterwards; any other object is ignored.
		if(data instanceof InputStream) {
			InputStream input = (InputStream)data;
			try {
				XMLStreamReader r = inputFactory.createXMLStreamReader(
						input, encoding);
			
				parseReader(r);
			} finally {
				input.close();
			}
		}
	
	}

	/**
	 * Converts the event stream into nested maps in the context node map. Each element gets a
	 * LoopSizeMap holding its attributes, its namespace declarations and its text under
	 * fieldValueVar, and is stored in its parent map under the element's local name.
	 */
	private void parseReader(XMLStreamReader reader) throws Exception {
		try {
			int event = reader.getEventType();
			Map parentMap = (Map) getContext().getNodeMap();
			Map currentMap = null;
			// True only for the root element, whose path is its bare name rather than being
			// prefixed by a parent path.
			boolean isFrist=true;
			boolean afterText = false;
			while (true) {
				switch (event) {

				case XMLStreamConstants.START_ELEMENT: {
					String name = reader.getName().getLocalPart();
						currentMap = new LoopSizeMap();
						currentMap.put(G_PARENT_MAP, parentMap);
						
						Object oldContext = parentMap.get(name);
						// 重复的节点上升为数组
						if (oldContext != null && !isFrist) {
							// 如果是map类型，则表示此节点第一次重复，则将原值并入list中去，原list类型不变
							if (oldContext instanceof Map) {
								List list = new LoopSizeList();
								list.add(0, oldContext);
								list.add(1, currentMap);
								String path=(String) parentMap.get(G_XML_PATH)+"."+name;
								currentMap.put(G_XML_PATH, path);
								parentMap.put(name, list);
								parentMap = currentMap;
							} else if (oldContext instanceof List) {
								List list = (List) oldContext;
								list.add(list.size(), currentMap);
								String path=(String) parentMap.get(G_XML_PATH)+"."+name;
								currentMap.put(G_XML_PATH, path);
								parentMap = currentMap;
							} else {
								String path ="";
								if(isFrist) {
									path= name;
									currentMap.put(G_XML_PATH, path);
								} else {
									path=(String) parentMap.get(G_XML_PATH)+"."+name;
									currentMap.put(G_XML_PATH, path);
								}
								boolean isloop= loopPaths.contains(path);
								if(isloop) {
									loopPaths.remove(path);
									List list = new LoopSizeList();
									list.add(0, currentMap);
									parentMap.put(name, list);
									parentMap = currentMap; 
								} else {
									parentMap.put(name, currentMap);
									parentMap = currentMap;
								}
							}
						} else {
							String path ="";
							if(isFrist) {
								path= name;
								currentMap.put(G_XML_PATH, path);
							} else {
								path=(String) parentMap.get(G_XML_PATH)+"."+name;
								currentMap.put(G_XML_PATH, path);
							}
							
							// Example: with loop path "Envelope.Body.item", a single item is still
							// stored as a one-element list, so indexed paths and size() work.
							boolean isloop= loopPaths.contains(path);
							if(isloop) {
								List list = new LoopSizeList();
								list.add(0, currentMap);
								parentMap.put(name, list);
								parentMap = currentMap; 
							}else {
								parentMap.put(name, currentMap);
								parentMap = currentMap;
							}
						}
					isFrist=false;		
					// 属性结构
					int n = reader.getAttributeCount();
					for (int i = 0; i < n; i++) {
						String attrName = reader.getAttributeName(i)
								.getLocalPart();
						String attrValue = reader.getAttributeValue(i);
						currentMap.put(attrName, attrValue);
					}
					// 命名空间
					int n1 = reader.getNamespaceCount();
					for (int i = 0; i < n1; i++) {
						String nmprefix = reader.getNamespacePrefix(i);
						String nmValue = reader.getNamespaceURI(i);
						if(nmprefix==null)
							nmprefix = "xmlns";
						
						currentMap.put(nmprefix, nmValue);
					}
					
					// Text starts as "" so later text can be appended and the END_ELEMENT trim
					// always finds a string.
					currentMap.put(fieldValueVar, "");
				}
					break;
				case XMLStreamConstants.END_ELEMENT: {
					
					if(ignoreWitespace) {
						currentMap.put(fieldValueVar, ((String) currentMap.get(fieldValueVar)).trim());
					}
					// Popping to the parent means text that follows a closed child element is
					// appended to the enclosing element.
					parentMap = (Map) currentMap.remove(G_PARENT_MAP);
					currentMap.remove(G_XML_PATH);
					currentMap = parentMap;
					// 去掉标识
				}
					break;

				case XMLStreamConstants.CDATA:
				case XMLStreamConstants.CHARACTERS: {
					String text = reader.getText();
					// Whitespace-only text that does not follow other text is skipped, so indentation
					// is never added to an element's value.
					if(reader.isWhiteSpace() && !afterText){
						break;
					}
					if(text == null) {
						text = "";
					}
					// Text events are joined in order, so text split by comments or
					// entities is kept whole.
					currentMap.put(fieldValueVar, (String) currentMap.get(fieldValueVar) + text);
					afterText = true;
				}
					break;
				default:
					break;
				}
				if (event != XMLStreamConstants.CHARACTERS && event != XMLStreamConstants.CDATA)
					afterText = false;
				if (reader.hasNext()) {
					event = reader.next();
				} else
					break;
			}
		} finally {
			reader.close();
			// The debug dump strips everything up to the first "/" from rootPath, so "/Envelope"
			// becomes "Envelope", and logs the tree below it.
			if(!userDefined && logger.isDebugEnabled()){
				int index = rootPath.indexOf("/");
				if(index >= 0) {
					rootPath = rootPath.substring(index + 1);
				}
				Object map = getContext().getNodeMap().get(rootPath);
				logmap(map, rootPath);
			}
		}
		Map<String, Object> nodeMap = getContext().getNodeMap();
		removeValue(nodeMap);
	}
	
	/**
	 * Post-pass over the parsed tree. A map whose text is empty loses the value key; a map that
	 * holds nothing but its text is replaced in its parent by that text. Example: <a>1</a> ends as
	 * a="1", <a id="x">1</a> stays a map holding id="x" and the text, and <a><b>2</b></a> stays a
	 * map holding b="2".
	 */
	private void removeValue(Map<String, Object> nodeMap) {
		// The empty text key is removed before the caller checks the map's size, so an empty <a/>
		// stays an empty map instead of collapsing.
		if(nodeMap.containsKey(fieldValueVar) && "".equals(nodeMap.get(fieldValueVar))) 
			nodeMap.remove(fieldValueVar);
		Set<Entry<String, Object>> entrySet = nodeMap.entrySet();
		for (Entry<String, Object> entry : entrySet) {
			Object value = entry.getValue();
			if (value instanceof Map) {
				removeValue((Map<String, Object>) value);
				if(((Map<String, Object>) value).containsKey(fieldValueVar) && ((Map<String, Object>) value).size() == 1) {
					entry.setValue(((Map<String, Object>) value).get(fieldValueVar));
				}
			} else if (value instanceof List) {
				List<Map<String,Object>> list = (List<Map<String,Object>>) value;
				for (int i = 0; i < list.size(); i++) {
					removeValue(list.get(i));
				}
			}
		}
	}

	/**
	 * Recursively logs each leaf with its dotted path, using "[i]" for list items. Text values are
	 * passed through pwd with the element path, and attribute values with their key.
	 */
	private void logmap(Object map, String path) {
		if (map instanceof Map) {
			Map m = (Map) map;
			m.remove(G_PARENT_MAP);
			Iterator iter = m.entrySet().iterator();
			while (iter.hasNext()) {
				Entry element = (Entry) iter.next();
				if (element.getValue() instanceof Map) {
					logmap(element.getValue(), path + "." + element.getKey());
				} else if (element.getValue() instanceof List) {
					logmap(element.getValue(), path + "." + element.getKey());
				} else {
					String sValue;
					if (element.getKey().equals(fieldValueVar)) {
						sValue = pwd(path, (String) element.getValue());
					} else
						sValue = pwd((String) element.getKey(),
								(String) element.getValue());
					StringBuffer buffer = new StringBuffer();
					buffer.append("拆包 @ ");
					buffer.append(path);
					buffer.append(".");
					buffer.append(element.getKey());
					buffer.append("=");
					buffer.append(sValue);
					
					logger.debug(buffer.toString());
				}
			}
		} else if (map instanceof List) {
			List list = (List) map;
			for (int i = 0; i < list.size(); i++) {
				logmap(list.get(i), path + "[" + i + "]");
			}
		}
	}

	@Override
	public byte[] exportMessageData() throws Exception {

		// rootPath must equal a key built while packing. The default "/Envelope" matches field
		// paths that start with "/Envelope".
		OMElement element = (OMElement) bodyMap.get(rootPath);

		if (element == null) {
			throw new Exception("SOAP报文解析器 @ 根路径配置可能不正确(以“/”开头)或与报文配置不匹配,根路径:" + rootPath);
		}

		byte[] bt = null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		OMDocument doc = fac.createOMDocument();
		OMOutputFormat format = new OMOutputFormat();
		format.setCharSetEncoding(encoding);
		format.setXmlVersion("1.0");
		try {
			doc.setXMLVersion("1.0");
			doc.setCharsetEncoding(encoding);
			
			doc.addChild(element);
			doc.serialize(out, format);
			bt = out.toByteArray();
			// Formatting re-parses the serialized bytes with dom4j and writes them back
			// pretty-printed in the same encoding.
			if(isFormatting)
				bt = format(bt, encoding).getBytes(encoding);
		} finally {
			if (out != null)
				out.close();
		}
		return bt;
	}


	@Override
	public void init() {
		// Empty or missing parameters fall back to UTF-8, "/Envelope" and "value".
		encoding = getConfig().getParameter("编码");
		if (null == encoding || "".equals(encoding)) {
			encoding = "UTF-8";
		}
		rootPath = getConfig().getParameter("根路径");
		if (null == rootPath || "".equals(rootPath)) {
			rootPath = "/Envelope";
		}
		fieldValueVar = getConfig().getParameter("字段值变量");
		if (null == fieldValueVar || "".equals(fieldValueVar)) {
			fieldValueVar = "value";
		}
		String _useDefined = config.getParameter(PARA_DEF_VALUE_NAME);
		if ("是".equals(_useDefined)) {
			userDefined = true;
		}
		String ignoreWhitespace=config.getParameter("是否忽略空格");
		ignoreWitespace = "是".equals(ignoreWhitespace);
		// 以逗号分隔的节点路径，各层节点名以"."连接
		String loopVar = getConfig().getParameter("循环结点");
		if (null != loopVar && !"".equals(loopVar)) {
			// The paths are split on commas without trimming, so any surrounding spaces become
			// part of the path.
			String[] paths = loopVar.split(",");
			for (int i = 0; i < paths.length; i++) {
				loopPaths.add(paths[i]);
			}
		}
		
		// 打包是否需要格式化
		String _formatDefined = config.getParameter(FORMAT_DEF_VALUE_NAME);
		if ("是".equals(_formatDefined))
			isFormatting = true;
		

		if (logger.isDebugEnabled()) {
			logger.debug("SOAP报文解析器 @ 编码:" + encoding);
			logger.debug("SOAP报文解析器 @ 根路径:" + rootPath);
			logger.debug("SOAP报文解析器 @ 字段值变量:" + fieldValueVar);
			logger.debug("SOAP报文解析器 @ 循环结点:" + loopVar);
		}

	}

	public static byte[] header = {60,63,120,109,108,32,118,101,114,115,105,
				111,110,61,34,49,46,48,34,32,101,110,99,111,100,105,110,103,61,34,85,
				84,70,45,56,34,63,62
				};
	
	public boolean isUserDefined() {
		return userDefined;
	}

	public void setUserDefined(boolean userDefined) {
		this.userDefined = userDefined;
	}

	public boolean isFormatting() {
		return isFormatting;
	}

	public void setFormatting(boolean isFormatting) {
		this.isFormatting = isFormatting;
	}

	/**
	 * Reads the bytes with SAXReader and writes them back with a pretty-print format; read or
	 * write exceptions are logged at info level instead of being rethrown.
	 */
	public static String format(byte[] xml, String encoding) 
	throws UnsupportedEncodingException, IOException, DocumentException {
		SAXReader reader = new SAXReader();
		InputStreamReader in = null;
		StringWriter out = null;
		XMLWriter writer = null;
		try {
			in = new InputStreamReader(new ByteArrayInputStream(xml),
					encoding);
			Document doc = reader.read(in);
			OutputFormat formater = OutputFormat.createPrettyPrint();
			formater.setEncoding(encoding);
			out = new StringWriter();
			writer = new XMLWriter(out, formater);
			writer.write(doc);
		} catch (Exception e) {
			if (logger.isInfoEnabled()) {
				logger.info(e.getMessage());
			}
		} finally {
			if (writer != null)
				writer.close();
		}
		return out.toString();
	}
}
