/*
 * Packs fields into an in-memory map rather than a byte stream, and unpacks fields into the
 * context node map. buildField takes each field's expression value, or builds its sub-message, and
 * runs the field's extra methods and verification on the bytes. It then converts the result to the
 * configured type and stores it under the field name in buildMap, which exportObjectMessage
 * returns. parseField puts Map and List values straight into the node map. Other values go through
 * bytes, methods, type conversion and verification, and then recurse into any sub-message.
 */
package cn.com.drabevia.ab.a5.abeci.out.analyzer;

import cn.com.drabevia.ab.a5.abeci.config.FieldConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** 拆包分析器 (返回Map结构)
 */
public class MapAnalyzer extends BaseAnalyzer {
	private static final Log logger = LogFactory.getLog(MapAnalyzer.class);
	
	/**
	 * Holds the packed fields by field name; a later field with the same name replaces the earlier
	 * value, and nothing shown here clears it between messages.
	 */
	private Map buildMap = new HashMap();
	
	/**
	 * Needs no configuration parameters.
	 */
	public void init() {
		
	}
	

	public void buildField(FieldConfig field) throws Exception {
		// /////////////////////////////////////
		// 得到字段的表达式
		// /////////////////////////////////////
		String sPackExpr = field.getExpr();

		byte[] byData = null;

		// 如果有子报文，则调用子报文填充程序
		if (field.hasSubMessage()) {
			byData = buildMessage(field.getSubMessage());
		} else {
			// /////////////////////////////////////
			// 通过表达式的值取得字段的值
			// /////////////////////////////////////
			Object o = getExpressValue(sPackExpr, field);
			
			// A null expression value skips the field entirely: nothing goes into buildMap and no
			// methods, verification or logging run for it.
			if (o == null) {
				return;
			}			
			try {
				// A NullPointerException from the byte conversion is logged and rethrown with the
				// field name, so the failing field can be found.
				byData = getBytes(o, getEncoding());
			} catch (NullPointerException e) {
				logger.error("拼包 @ 字段" + field.getName() + "其值为null");
				throw new NullPointerException("分析表达式异常, 字段" + field.getName() + "==null");
			}
		}

		// /////////////////////////////////////
		// 对目标二进制进行附加操作
		// /////////////////////////////////////
		byData = invokeMethods(field, byData, 0);

		// /////////////////////////////////////
		// 对报文进行验证
		// /////////////////////////////////////
		invokeVerify(field, byData);

		// /////////////////////////////////////
		// 分析后的字段值放入环境变量中
		// /////////////////////////////////////
		Object o = convertDataType(field.getFieldType(), byData, getEncoding());
		// The map receives the converted object, while the log line below records the raw bytes.
		buildMap.put(field.getName(), o);
		
		log(logger, field, field.getName(), byData, true);
	}
	

	/**
	 * @param field
	 * @throws Exception
	 */
	public void parseField(final FieldConfig field) throws Exception {

		// /////////////////////////////////////
		// 取得字段的配置参数
		// /////////////////////////////////////
		String dataType = field.getFieldType();

		String catalog = field.getFieldCatalog();

		String expr = field.getExpr();

		String name = field.getName();

		Map ctx = null;
		
		// /////////////////////////////////////
		// 分组并不影响分析器的内部试图
		// /////////////////////////////////////
		if (catalog == null || catalog.equals("") || catalog.equals("default")) {
			ctx = context.getNodeMap();

		} else {
			throw new Exception("MAP报文分析器 @ 不支持字段分组");
		}

		// /////////////////////////////////////
		// 得到字段值
		// /////////////////////////////////////
		Object value = getExpressValue(expr, field);
		
		// 明细Map或List, 合并Map
		if ((value instanceof Map) || (value instanceof List)){
			
			log(logger, field, field.getName(), value, false);
			
			// Merge rule: a Map value is merged into an existing Map under the same name, with the
			// new keys winning, so {a=1} plus {b=2} gives {a=1,b=2}; a List, or a name with no Map
			// yet, replaces the entry.
			Object o = ctx.get(name);
			if (o != null && o instanceof Map) {
				if (value instanceof Map)
					((Map)o).putAll((Map)value);
				else 
					ctx.put(name, value);	
			} else	
			ctx.put(name, value);
			return;
		}
		// byte数组或其他对象, 转换放入HashMap中
		else {
			byte[] byField = null;
			// 通过表达式的值取得字段的值
			try {
				byField = getBytes(value, getEncoding());
			} catch (NullPointerException e) {
				logger.error("拆包 @ 字段" + field.getName() + "其值为null");
				throw new NullPointerException("分析表达式异常, 字段" + field.getName() + "==null");
			}
			
			// 对目标二进制进行附加操作
			byField = invokeMethods(field, byField, 0);
			
			// A conversion failure is wrapped with the field name and the raw bytes decoded with
			// the platform charset, so the message shows the offending text.
			try {
				Object o = convertDataType(dataType, byField, getEncoding());
			
				log(logger, field, field.getName(), o, false);
				// 分析后的字段值放入环境变量中
				ctx.put(field.getName(), o);

			} catch (Exception e) {
				throw new Exception("转换字段'" + field.getName() + "'值[" + new String(byField) + "]类型异常", e);
			}
			// /////////////////////////////////////
			// 对报文进行验证
			// /////////////////////////////////////
			invokeVerify(field, byField);
			
			// 如果解析子报文, 则嵌套调用解析器
			if (field.hasSubMessage()) {
				// The sub-message is parsed from the bytes after the field's methods ran, so both
				// the field value and its nested fields end up in the context.
				analyseMessage(byField, field.getSubMessage());
			}
		}
			
	}

	/**
	 * Packing yields no byte message here; the result is handed out through exportObjectMessage.
	 */
	public byte[] exportMessageData() throws Exception {
		return null;
	}
	
	/**
	 * @return Returns the map.
	 */
	public Object exportObjectMessage() throws Exception {
		return buildMap;
	}
}
