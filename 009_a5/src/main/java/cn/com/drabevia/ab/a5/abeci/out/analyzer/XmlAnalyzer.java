/*
 * Converts between configured fields and XML text. buildField writes each field's value as an
 * element or attribute at an XPath-style path into a document that starts with only a root
 * element, and exportMessageData serializes that document. setData parses incoming bytes into a
 * second XmlTool, which parseField and parseLoop then query. Both documents use the encoding and
 * root name set by init. Bracketed parts of a path are evaluated as expressions before use, and
 * loops place a counter and flags in the shared context node map while their nested configs run.
 */
package cn.com.drabevia.ab.a5.abeci.out.analyzer;

import cn.com.drabevia.ab.a5.abeci.base.Analyzer;
import cn.com.drabevia.ab.a5.abeci.config.FieldConfig;
import cn.com.drabevia.ab.a5.abeci.config.LoopConfig;
import cn.com.drabevia.ab.a5.abeci.util.StringTool;
import cn.com.drabevia.ab.a5.abeci.util.XmlTool;
import cn.com.drabevia.ab.a5.abeci.util.XmlToolException;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.engine.expression.IExpressionEngine;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import ognl.OgnlException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * XML解析组件
 * 
 * 使用XmlTool管理XML解析和拼装
 * 
 * 构建XML文档时，无论是一层还是多层均采用XPATH的方式(即用/origin/child的形式)来标示标签路径
 * 
 * 对于第一个标签的根标签名称，可在配置项中设定．
 * 
 * 配置项: 编码 - 组件编码(默认gb2312) 根路径 - 编写拼包XML报文时所用的根节点名称，默认是"root"
 */
@Analyzer(name = "XmlAnalyzer", parseType = "object")
public class XmlAnalyzer extends BaseAnalyzer {
	private static final Log logger = LogFactory.getLog(XmlAnalyzer.class);
	/** 拼包时用的Xmltool */
	private XmlTool packXmlTool;

	/** 解包时用的Xmltool */
	private XmlTool parseXmlTool;

	// 编码
	private String encoding;

	// 根节点路径
	private String rootPath;

	// 循环
	public void parseLoop(LoopConfig loop) throws Exception {
		// 获取循环次数
		String loopTime = loop.getCountExp();
		String loopName = loop.getName();
		if (logger.isDebugEnabled()) {
			logger.debug("循环报文 @ 拆包,循环名称: " + loopName);
			logger.debug("循环报文 @ 拆包,循环次数: " + loopTime);
		}

		// 将原有上下文保留，防止循环中变量覆盖了上下文
		Map oldContext = getContext().getNodeMap();

		// 如果循环次数是表达式
		Object result = parseLoopTime(loopTime, loopName);
		// Stays 0 when the result is not an integer string. For example, "3" gives three passes,
		// while "abc" or a null result (parsed as "null") gives none.
		int nLoopTime = 0;
		try {
			nLoopTime = Integer.parseInt(result + "");

		} catch (Exception e) {
			logger.warn("循环次数必须是数字, 目前=" + result + ",使用默认循环次数0");
		}

		// 循环变量名
		String sLoopVarName = loop.getLoopVarName();
		if (logger.isDebugEnabled()) {
			logger.debug("循环报文 @ 拆包,循环变量名: " + sLoopVarName);
		}

		// Passes are numbered from 1: on pass i=0 the loop variable is set to 1, both in the node
		// map and in the expression engine, so expressions in the nested configs can read the
		// current index.
		for (int i = 0; i < nLoopTime; i++) {
			// 向上下文中填充一些辅助数据
			Map map = new HashMap();
			map.put("isLoop", "true");
			map.put("loopVarName", sLoopVarName);
			map.put(sLoopVarName, new Integer(i + 1));
			// 表达式引擎赋值
			Context.getCurrent().get(IExpressionEngine.class)
					.assign(sLoopVarName, new Integer(i + 1));
			// 设置上下文
			context.getNodeMap().putAll(map); // 下面执行表达式时会时时取到
			// Define context
			setContext(context);
			parseConfigs(loop.getConfigs());

			// end is an inherited flag. Once a pass leaves it true, the remaining passes are
			// skipped and the number of passes done is logged.
			if (!end) {
				continue;
			} else {
				if (logger.isDebugEnabled()) {
					logger.debug("循环报文 @ 拆包," + loopName + "已循环次数:"
							+ (i + 1));
				}
				break;
			}
		}

		// 清除辅助数据
		context.getNodeMap().remove("isLoop");
		// Only the two helper flags are removed; the loop variable key stays. The global context
		// is then merged into the map captured before the loop, and that map becomes the node map
		// again.
		context.getNodeMap().remove("loopVarName");
		oldContext.putAll(globalContext);
		// 将原有上下文还原
		context.setNodeMap(oldContext);
		setContext(context);
	}

	// 构建字段值
	public void buildField(FieldConfig field) throws Exception {
		// 初始化XML解析工具类
		if (packXmlTool == null) {
			// The pack document is created once, on the first built field, and is shared by every
			// later field. With the defaults its text is <?xml version='1.0' encoding='gb2312'?>
			// followed by <root></root>.
			packXmlTool = new XmlTool();
			String sXml = "<?xml version='1.0' encoding='" + encoding + "'?>\r\n<"
					+ rootPath + "></" + rootPath + ">";

			packXmlTool.xmlDocumentCreate(sXml);
			packXmlTool.setEncoding(encoding);
		}
		// 如果组包类型是"选送",表达式值为"" or null,会忽略填充.
		boolean ignoreNull = false;
		String packType = field.getParameter("数据拼包类型");
		// Under the "选送" pack type, a null or empty value skips the field entirely, so no node is
		// written for it.
		if("选送".equals(packType)) 
			ignoreNull = true;
		// 组织节点路径xpath
		String path = field.getParameter("路径");
		if (path == null || path.equals("")) {
			throw new Exception("字段'" + field.getName() + "'缺少配置项:路径");
		}
		// Bracket expressions are resolved first. For example, "/root/item[i]" with i evaluating
		// to 2 becomes "/root/item[2]".
		path = translateExpress(path, field);
		String packExpr = field.getExpr();
		byte[] byData = null;
		// 如果有子字段
		if (field.hasSubMessage()) {
			byData = buildMessage(field.getSubMessage());
		} else {
			// 取得配置的表达式的值
			Object fieldValue = null;
			// Inside a loop, the value is taken from the map stored under "loopSubData", keyed by
			// field name, instead of from the field expression.
			if ("true".equals(getContext().getNodeMap().get("isLoop"))) {
				fieldValue = ((Map) getContext().getNodeMap().get("loopSubData"))
						.get(field.getName());
			} else {
				fieldValue = getExpressValue(packExpr, field);
			}
			// 判断是否为空
			if(ignoreNull){
			    String valueStr = getString(fieldValue,getEncoding());
			    if(valueStr==null || valueStr.length()==0){
			        if(ignoreNull){
			            if(logger.isDebugEnabled()){
			                logger.debug("拼包 @ "+field.getName()+"值为空，忽略");
			            }
			            return;
			        } else { 
			        	throw new Exception("Xml报文组件 @ 拼包异常,字段" + field.getName()
					+ "的值为null");
			        }
			    }
			} else {
			    // Without the optional pack type only null is rejected, so an empty string is
			    // still written as an empty node.
			    if (fieldValue == null){
			        throw new Exception("Xml报文组件 @ 拼包异常,字段" + field.getName()
					+ "的值为null");
			    }
			}
			byData = getBytes(fieldValue, getEncoding());
		}
		// 处理报文内容
		byData = invokeMethods(field, byData, 0);

		// 打印本字段拼包后的内容
		log(logger, field, field.getName(), byData, true);

		// 使用XmlTool组包
		try {
			// A path containing "/@" names an attribute, for example /root/a/@id. Any other path
			// first has its element appended and then gets its text set.
			if (path.indexOf("/@") != -1) {
				// 属性
				packXmlTool.xmlAppendElementAttr(path,
						new String(byData, getEncoding()));
			} else {
				// 节点
				packXmlTool.xmlAppendElement(path);
				packXmlTool.xmlSetElementValue(path,
						new String(byData, getEncoding()));
			}
		} catch (XmlToolException e) {
			throw new Exception("Xml拼包组件 @ XmlTool操作失败");
		}

		// 校验本字段
		invokeVerify(field, byData);
	}

	private String translateExpress(String path, FieldConfig field)
			throws OgnlException {
		return parsePath(0, path, field);
	}

	private String parsePath(int index, String path, FieldConfig field)
			throws OgnlException {
		// Finds the first '[' at or after index and the next ']' after it, evaluates the text
		// between them, and splices the result in. It then recurses from just after the '['. For
		// example, "/a[x]/b[y]" with x→1 and y→2 becomes "/a[1]/b[y]" and then "/a[1]/b[2]". A '['
		// with no closing ']' ends the substitution and leaves the rest unchanged.
		int nextindex = path.indexOf("[", index);
		if (nextindex == -1) {
			// 不用再继续向下解析
			return path;
		}

		int closeIndex = path.indexOf("]", nextindex);
		if (closeIndex == -1) {
			// 不用再继续向下解析
			return path;
		} else {
			// 找到括号了
			String tmp = path.substring(nextindex + 1, closeIndex);
			Object obj = getExpressValue(tmp, field);

			// 重新组装
			path = path.substring(0, nextindex + 1) + obj
					+ path.substring(closeIndex);
			// 继续向下解析
			path = parsePath(nextindex + 1, path, field);
			return path;
		}
	}

	// 导出报文
	public byte[] exportMessageData() throws Exception {
		// The pack document is serialized to text and then encoded with getEncoding().
		return packXmlTool.xmlToStream().getBytes(getEncoding());

	}

	/**
	 * 初始化组件
	 */
	public void init() {
		// encoding attribute
		encoding = getConfig().getParameter("编码");
		// A missing or empty encoding falls back to gb2312, and a missing root name falls back to
		// "root".
		if (encoding == null || encoding.length() == 0) { // 未指明编码方式
			encoding = "gb2312";
		}
		// 获取根节点名称
		rootPath = getConfig().getParameter("根路径");
		if (rootPath == null || rootPath.length() == 0) {
			rootPath = "root";
		}

	}

	/**
	 * 拆包字段方法
	 */
	public void parseField(FieldConfig field) throws Exception {
		// 获取默认的值，当当前字段不存在时使用这个值
		String sDefault = field.getExpr();
		// An empty expression means there is no default value.
		if ("".equals(sDefault)) {
			sDefault = null;
		}
		String dataType = field.getFieldType();

		String path = field.getParameter("路径");
		if (path == null || path.equals("")) {
			throw new Exception("字段'" + field.getName() + "'缺少配置项:路径");
		}
		path = translateExpress(path, field);
		String sField = "";
		byte[] byField = null;
		if (logger.isDebugEnabled()) {
			logger.debug("Xml拆包组件 @ path = " + path);
		}
		try {
			// A path starting with "count(" is passed whole to the query, so count(/a/b) yields
			// the number of matching nodes as text.
			if (path.startsWith("count(")) {
				// 处理字段路径 count(/a/b/c) 固定用的
				sField = parseXmlTool.xmlQuery(path);
			} else {
				int count = parseXmlTool.xmlCountElement(path);
				// Exactly one match is read. More than one match is an error. No match uses the
				// default, or returns without touching the context when there is no default.
				if (count == 1) { // 节点或属性存在且唯一
					sField = parseXmlTool.xmlQuery(path);
				} else if (count > 0) {
					throw new Exception("字段[" + path + "]路径不唯一");
				} else {
					if (sDefault == null) {
						logger.debug("字段'" + field.getName() + "'不存在，忽略");
						// 字段如果不存在，忽略
						return;
					} else {
						// 页面上配置了默认值
						sField = getString(getExpressValue(sDefault,
								field), getEncoding());
						logger.debug("字段'" + field.getName() + "'不存在，使用默认值["
								+ StringTool.toString(sDefault) + "]");
					}
				}
			}
			byField = (sField.getBytes(getEncoding()));
		} catch (XmlToolException e) {
			// A tool failure is rethrown only when no default is configured; otherwise the default
			// value is used.
			if (sDefault == null){
				throw new Exception("Xml拆包组件 @ XmlTool操作失败",e);
			}
			byField = getString(getExpressValue(sDefault, field),
					getEncoding()).getBytes(getEncoding());
		}
		
		// 取出字段所属目录空间(如果没有配置，则为全局目录空间),并取得对应该目录空间的配置名字上下文
		Map ctx = null;
		String catalog = field.getFieldCatalog();
		// Fields with no catalog, an empty catalog or "default" are stored directly in the node
		// map. Any other catalog gets its own nested map, created on first use and stored under
		// the catalog name.
		if (catalog == null || catalog.equals("") || catalog.equals("default")) {
			ctx = context.getNodeMap();
		} else {
			ctx = (Map) context.getNodeMap().get(catalog);
			if (ctx == null) {
				ctx = new HashMap();
				context.getNodeMap().put(catalog, ctx);
			}
		}

		// 执行方法
		byField = invokeMethods(field, byField, 0);
		
		// 打印本字段的内容
		log(logger, field, field.getName(), byField, false);

		// 把本字段添加到上下文参数中
		String expr = getFieldValue(field);
		String data = getFieldData(field);
		// The bytes are stored under each non-empty name: first under the value name, then under
		// the data name.
		if (!StringTool.isEmpty(expr)) {
			putToContext(ctx, expr, byField, dataType, true);
		}
		if (!StringTool.isEmpty(data)) {
			putToContext(ctx, data, byField, dataType, true);
		}

		// 校验本字段
		invokeVerify(field, byField);

		// 如果有子字段
		if (field.hasSubMessage()) {
			// The sub-message is parsed from this field's own bytes, after methods have run on
			// them.
			analyseMessage(byField, field.getSubMessage());
		}
	}

	// 报文设置方法
	public void setData(byte[] data) throws Exception {
		super.setData(data);
		try {
			// 初始化解包用的XmlTool
			if (parseXmlTool == null) {
				// The parse tool is created once and reused, and each setData call replaces its
				// document.
				parseXmlTool = new XmlTool();
				parseXmlTool.setEncoding(encoding);
			}
			parseXmlTool.xmlDocumentCreate(new ByteArrayInputStream(data));
		} catch (CantCreateXmlDocException e) {
			logger.error(e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * 从path解析出index，解析不到时返回-1
	 */
	private int getIndexFromPath(String path) {
		// Returns the integer inside the first bracket pair, for example 3 for "/a/b[3]". It
		// returns -1 when there is no bracket pair or the text inside is not a number.
		int nextindex = path.indexOf("[");
		if (nextindex == -1) {
			return -1;
		}
		int p = path.indexOf("]", nextindex);
		if (p == -1) {
			return -1;
		}
		String tmp = path.substring(nextindex + 1, p);
		try {
			return Integer.valueOf(tmp);
		} catch (NumberFormatException e) {
			logger.error("获取路径中的index异常，path" + path);
			return -1;
		}
	}

	/**
	 * 解析出来循环次数 loopTime:
	 * 可以取到(1.报文中节点个数;2.上下文中;3.表达式引擎求值)
	 */
	private Object parseLoopTime(String loopTime, String loopName)
			throws Exception {
		Object result = null;
		// 解析表达式
		if (loopTime.indexOf('"') != -1) {
			Object loopTimeObj = evaluateExpressUnpack(loopTime, loopName);
			if (loopTimeObj == null) {
				throw new Exception("循环'" + loopName + "'解析次数表达式解析失败");
			}
			loopTime = getString(loopTimeObj, getEncoding());
			if (logger.isDebugEnabled()) {
				logger.debug("循环报文 @ 拆包,解析loopTime: " + loopTime);
			}
		}
		// "a.b.size()" becomes the path "/a/b", and the count is the number of matching nodes in
		// the parsed document.
		if (loopTime.endsWith(".size()")) {
			// 将a.b.size()转换为路径/a/b，统计报文中该节点的个数
			String loopTimeTmp = loopTime.substring(0, loopTime.length() - 7);
			loopTimeTmp = "/" + loopTimeTmp.replaceAll("\\.", "/");
			int count = parseXmlTool.xmlCountElement(loopTimeTmp);
			if (count >= 0) {
				result = count + "";
			}
		} else {
			// Otherwise the count text is looked up as a key in the node map.
			result = this.getContext().getNodeMap().get(loopTime);
		}
		// If neither lookup gives a value, the expression engine evaluates the count text as it
		// now stands.
		if (result == null) {
			result = Context.getCurrent().get(
					IExpressionEngine.class).evaluate(loopTime);
		}
		return result;

	}

}
