/*
 * Turns a type name and the value text from a dictionary line into a typed object. It dispatches
 * on the type name, and unrecognised types are logged and kept as raw text.
 */
package cn.com.drabevia.ab.resource.dictionary;

import cn.com.drabevia.ab.delta.TreeNodeDeltaFactory;
import cn.com.drabevia.commons.csv.CsvUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ValueUtil {
	private static final Log logger = LogFactory.getLog(ValueUtil.class);
	
	/**
	 * 根据类型生成对应的对象
	 * @Param type 对象的类型
	 * @Param value 对象的值
	 * @return Object
	 */
	public static	Object getValueObject(String type,String value){
		// Type names must match exactly, case included, so "integer" reaches the warning branch.
		// Bad Integer text throws NumberFormatException up to the dictionary reader, and Boolean
		// yields true only for "true" in any letter case.
		if("String".equals(type))
			return value;
		else if("Integer".equals(type))
			return new Integer(value);
		else if("Boolean".equals(type))
			return new Boolean(value);
		else if("String[]".equals(type))
			return CsvUtil.csvToStringArray(value);
		else if("Map".equals(type))
			return CsvUtil.csvToMap(value);
		else if("TreeNode".equals(type))
			return TreeNodeDeltaFactory.parseTreeNode(value);
		else {
			// The raw text is still returned, so the property is stored as a String.
			logger.warn("数据字典属性的类型无法识别:'"+type+"'");
			return value;
		}
	}
}
