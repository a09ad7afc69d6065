/*
 * Abstract base for every configuration node: it keeps the node's children in ContextList, its
 * string parameters in a map created on first use, and the attributes that all nodes share.
 * Subclasses call super.loadDefine first. That fills description, errorHandler, the disable flag
 * and the nodeInfo text that toString returns, and the subclass then reads its own attributes and
 * adds children through addConfig. getConfig reads children through an array that is built on
 * first use and sized by configSize, which only setConfigSize changes.
 */
package cn.com.drabevia.ab.a5.abeci.config;

import cn.com.drabevia.ab.a5.abeci.util.XmlTool;
import cn.com.drabevia.ab.a5.abeci.util.XmlToolException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @功能描述: 类配置基类
 */
public abstract class BaseConfig implements Config {
	public String getErrorHandler() {
		return errorHandler;
	}

	public void setErrorHandler(String errorHandler) {
		this.errorHandler = errorHandler;
	}
	/**
	 * addConfig does not update configSize, so it must be set to at most the number of added
	 * children before getConfig first runs, because the cached array copies that many list
	 * entries.
	 */
	public void setConfigSize(int configSize) {
		this.configSize = configSize;
	}
	/**
	 * @功能：获得配置路径
	 */
	public String getPath() {
		return path;
	}

	/**
	 * @功能：设置路径
	 */
	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * 初始化参数与子类配置
	 */
	public void init() {

		// Both containers are cleared in place rather than replaced, so a map or list already
		// handed out by getParameters or getConfigs is emptied too.
		if (parameter != null)
			parameter.clear();

		if (ContextList != null)
			ContextList.clear();
	}

	/**
	 * 增加到子配置项中
	 */
	public void addConfig(Config con) {
		if (ContextList == null)
			ContextList = new ArrayList();
		ContextList.add(con);
	}

	public Config getConfig(int index) {
		if (ContextList == null)
			return null;
		// The array is built once and reused, so children added later are not in it. Example:
		// configSize 3 with five children fills configs[0..2] from list entries 0..2, and index 3
		// throws ArrayIndexOutOfBoundsException.
		if (configs == null) {
			// While configSize is 0, every call returns null, even when ContextList holds
			// children.
			if (getConfigSize() == 0) {
				return null;
			}
			configs = new Config[getConfigSize()];
			int n = configs.length;
			for (int i = 0; i < n; i++) {
				configs[i] = (Config) ContextList.get(i);
			}
		}
		return configs[index];
	}

	public List getConfigs() {
		return ContextList;
	}

	public int getConfigSize() {
		return configSize;
	}

	
	/**
	 * 设置私有参数
	 */
	public void setParameter(String sName, String sValue) {

		if (parameter == null)
			parameter = new HashMap();
		parameter.put(sName, sValue);
	}

	/**
	 * 返回私有参数
	 */
	public String getParameter(String sName) {
		
		if (parameter == null){
			
			return null;
		}
		return (String) parameter.get(sName);
	}

	/**
	 * 返回整型的参数直
	 */
	public int getIntParameter(String sName) {
	
		// Unlike getParameter there is no null guard: the map must exist and hold numeric text for
		// sName, otherwise parseInt throws NumberFormatException (a missing name passes it null).
		return Integer.parseInt((String)parameter.get(sName));
	}

	/**
	 * 返回布尔型的参数值
	 */
	public boolean getBoolParameter(String sName) {
		// True only for the exact literal 是; any other text gives false, and a missing name throws
		// NullPointerException because equals is called on null.
		return ((String)parameter.get(sName)).equals("是");
	}

	/**
	 * 返回所有的参数列表Map对象
	 */
	public Map getParameters() {
		return parameter;
	}


	/**
	 * 从XML文件装载
	 */
	public void loadDefine(XmlTool xtl, String sBasePath)
			throws XmlToolException, ConfigException {
		description = xtl.xmlQueryElementAttr(sBasePath + "/@description");
		// The error handler is read with xmlQuery, while the other attributes here use
		// xmlQueryElementAttr.
		this.setErrorHandler(xtl.xmlQuery(sBasePath+"/@errorHandler"));
		String isCommentStr = xtl.xmlQueryElementAttr(sBasePath + "/@disable");
		// Boolean's String constructor yields true only for "true" in any letter case, so values
		// such as "yes" or "1" leave the node enabled, and so does a missing or empty attribute.
		if(isCommentStr!=null&&isCommentStr!=""){
			this.setDisable(new Boolean(isCommentStr));
		}else{
			this.setDisable(false);
		}
		
		// The first name returned for the node path becomes the tag name, so the list must not be
		// empty.
		List nodeNames = xtl.xmlQueryElement(sBasePath);
		String nodeName = (String)nodeNames.get(0);
		StringBuffer nodeInfoBuffer = new StringBuffer();
		nodeInfoBuffer.append("<").append(nodeName).append(" ");
		Map attrs = xtl.xmlListElementAttrValue(sBasePath);
		// Each attribute is appended as name='value' followed by a space, in the map's iteration
		// order. Example: a Field with FieldName="a" and FieldType="N" yields "<Field
		// FieldName='a' FieldType='N'  />" (the order may differ).
		for(Iterator iter = attrs.entrySet().iterator();iter.hasNext();){
			Map.Entry theEntry = (Map.Entry) iter.next();
			String sAttrName = (String)theEntry.getKey();
			String sAttrVal = (String)attrs.get(sAttrName);
			nodeInfoBuffer.append(sAttrName).append("='").append(sAttrVal).append("' ");
		}
		this.nodeInfo = nodeInfoBuffer.append(" />").toString();
	}

	/**
	 * 列表当前节点的所有属性
	 */
	public String toString() {
		// Null until loadDefine has run.
		return nodeInfo;
	}

	/**
	 * 类型码常量：文件类型
	 */
	public static final int FILE_TYPE = 0;

	/**
	 * 类型码常量：记录类型
	 */
	public final static int RECORD_TYPE = 2;

	/**
	 * 类型码常量：循环处理类型
	 */
	public final static int WHILETYPE = 4;

	/**
	 * 类型码常量：判断类型
	 */
	public static final int CONDITION_TYPE = 7;

	/**
	 * 类型码常量：命令类型
	 */
	public static final int COMMAND_TYPE = 8;

	/**
	 * 类型码常量：命令链类型
	 */
	public static final int CHAIN_TYPE = 9;

	/**
	 * 类型码常量：分析器类型
	 */
	public static final int ANALYZER_TYPE = 10;

	/**
	 * 类型码常量：评价器类型
	 */
	public static final int EVALUATOR_TYPE = 11;

	/**
	 * 类型码常量：成功类型
	 */
	public static final int SUCCESS_TYPE = 12;

	/**
	 * 类型码常量：失败类型
	 */
	public static final int FAILURE_TYPE = 13;

	/**
	 * 类型码常量：switch 类型
	 */
	public static final int SWITCH_TYPE = 14;

	/**
	 * 类型码常量：case 类型
	 */
	public static final int CASE_TYPE = 15;

	/**
	 * 类型码常量：SQL操作类型
	 */
	public static final int SQL_TYPE = 16;

	/**
	 * 类型码常量：行处理器类型
	 */
	public static final int ROWHANDLER_TYPE = 17;

	/**
	 * 类型码常量：资源类型
	 */
	public static final int RESOURCE_TYPE = 18;
	/**
	 * 类型码常量：日志监控器类型
	 */
	public static final int MONITOR_TYPE = 19;

	/**
	 * 类型码常量：if 类型
	 */
	public static final int IF_TYPE = 20;

	/**
	 * 类型码常量：function 类型
	 */
	public static final int FUNCTION_TYPE = 21;

	/**
	 * 类型码常量：invoke 类型
	 */
	public static final int INVOKE_TYPE = 22;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isDisable() {
		return isDisable;
	}

	public void setDisable(boolean disable) {
		isDisable = disable;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getExpr() {
		return expr;
	}

	public void setExpr(String expr) {
		this.expr = expr;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getFieldDefaultValue() {
		return FieldDefaultValue;
	}

	String errorHandler;
	int configSize = 0;
	/**
	 * Snapshot of ContextList that getConfig fills on its first call with a non-zero configSize;
	 * it stays null until then.
	 */
	Config[] configs;
    String path;
    String description;
    boolean isDisable;
	String name;
	String expr;
	String data;
	/**
	 * Package-private like the fields above, so subclasses in this package assign them directly
	 * while loading; BaseConfig offers only a getter for this one.
	 */
	String FieldDefaultValue;
    /**
	 * 配置项结构的链
	 */
	protected List ContextList = new ArrayList();
	
	/**
	 * 私有参数的列表
	 */
	protected Map parameter;
    /**
	 * 当前节点及其属性的描述
	 */
    private String nodeInfo;
}
