/*
 * Builds and parses JSON messages through the inherited build and parseConfigs calls. When
 * building, fields go into buildMap, an insertion-ordered map that buildCategory swaps for a
 * nested map and exportMessageData serialises. Inside a loop, buildField only records a
 * source-key-to-field-name mapping, which buildLoop then applies to each row of the loop's data
 * list. When parsing, the node map's current_data entry points at the JSON object being read, and
 * parseLoop and parseCategory swap in the child and restore it afterwards. The "isLoop" flag makes
 * parseField collect one value per loop element into a list.
 */
package cn.com.drabevia.ab.a5.abeci.out.analyzer;

import cn.com.drabevia.ab.a5.abeci.base.Analyzer;
import cn.com.drabevia.ab.a5.abeci.config.CategoryConfig;
import cn.com.drabevia.ab.a5.abeci.config.FieldConfig;
import cn.com.drabevia.ab.a5.abeci.config.LoopConfig;
import cn.com.drabevia.ab.a5.abeci.util.LogUtil;
import cn.com.drabevia.ab.a5.abeci.util.StringTool;
import cn.com.drabevia.ab.a5.runtime.utils.CommonUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * JSON 报文组件 解析器 包
 * <p>
 * 内包括：
 * {@link JsonAnalyzer}：JSON报文组件包解析器
 *
 */
@Analyzer(name="JsonAnalyzer", parseType="object")
public class JsonAnalyzer extends BaseAnalyzer {

	private static final Log logger = LogFactory.getLog(JsonAnalyzer.class);
	private static final String JSON_DATA_TYPE = "外部字段类型";
	
	/**
	 * Target of buildField and buildLoop. It is created fresh by build() and swapped by
	 * buildCategory, so it points at the object currently being filled.
	 */
	private Map buildMap;
	
	/**
	 * Node-map key for the source-key to field-name map that buildField fills while buildLoop's
	 * isLoop flag is set.
	 */
	private static final String LOOP_ELEMENT_MAPPING = "loop_element_mapping";
	private static final String CURRENT_DATA = "current_data";

	/**
	 * 构建JSON数据
	 */
	public void build() throws Exception {
		// A fresh map for each build, so fields from an earlier message don't carry into the next
		// export.
		buildMap = new LinkedHashMap();
		super.build();
	}

	/**
	 * 构建JSON字段数据
	 * <ul>
	 * 	<li>判断字段是为数字类型、字符类型、Map类型 其中一种</li>
	 * 	<li>并转换具体数据类型</li>
	 * 	<li>最终封装为哈希结构</li>
	 * </ul>
	 *
	 */
	public void buildField(FieldConfig field) throws Exception {
		// Inside buildLoop only the mapping is recorded, keyed by the field's data or by its name
		// when data is empty; data "acct_no" on field accountNo maps acct_no to accountNo. No
		// value is built.
		if("true".equals(getContext().getNodeMap().get("isLoop"))){
			String fieldName = field.getName();
			String data = field.getData();
			Map<String, String> linkMap = (Map<String, String>) getContext().getNodeMap().get(LOOP_ELEMENT_MAPPING);
			if(CommonUtils.isEmpty(data)){
				linkMap.put(fieldName, fieldName);
			}else{
				linkMap.put(data, fieldName);
			}
			return;
		}
		//判断是否为数字字段
		String dataType = field.getParameter(JSON_DATA_TYPE);
		// A missing type means character; any other type converts the value to a number or a
		// boolean below.
		if(dataType == null || dataType.equals("")){
			dataType = "字符";
		}
		boolean isChar = false;
		if(dataType.equals("字符")){
			isChar = true;
		}
		boolean ignoreNull = false;
		String str = field.getParameter("数据拼包类型");
		// "选送" makes an empty value drop the field from the JSON instead of failing.
		if("选送".equals(str))
			ignoreNull = true;

		byte[] byData = null;
		boolean isJsonObj = false; 
		Object o = null;
		if (field.hasSubMessage())
			byData = buildMessage(field.getSubMessage());
		else {
			String packExpr = field.getExpr();
			o = getExpressValue(packExpr, field);
			// Maps and lists go into the JSON as they are and skip the byte processing and type
			// conversion below.
			if ((o instanceof Map) || (o instanceof List)) {
				isJsonObj = true;
			} else {
				if (ignoreNull) {
					String os = getString(o, getEncoding());
					if ((os == null) || (os.length() == 0)) {
						if (ignoreNull) {
							if (logger.isDebugEnabled()) {
								logger.debug("JSON拼包 @ " + field.getName() + "值为空，忽略");
							}
							return;
						}
						throw new Exception("JSON报文组件 @ 拼包异常,字段" + field.getName() + "的值为null");
					}
				} else if (o == null) {
					throw new Exception("JSON报文组件 @ 拼包异常,字段" + field.getName() + "的值为null");
				}
				byData = getBytes(o, getEncoding());
			}
		}
		if (!isJsonObj) {
			byData = invokeMethods(field, byData, 0);
			String ret = new String(byData, getEncoding());
			o = ret;
			// For non-character values, text containing a dot becomes Double, "true" or "false"
			// becomes Boolean, and anything else goes to Long.parseLong. So "12.50" gives 12.5 and
			// "007" gives 7, while "abc" throws NumberFormatException.
			if (!isChar) {
				if (ret.indexOf(".") != -1)
					o = Double.parseDouble(ret);
				else if ((ret.equals("true")) || (ret.equals("false")))
					o = Boolean.parseBoolean(ret);
				else {
					o = Long.parseLong(ret);
				}
			}
		}
		// Keyed by field name in the current, possibly category-nested, map; a repeated name
		// replaces the earlier value.
		buildMap.put(field.getName(), o);
		log(logger, field, field.getName(), byData, true);
		invokeVerify(field, byData);
	}

	/**
	 * 构建JSON循环数据
	 * <ul>
	 * 	<li>执行循环</li>
	 * 	<li>取内存数据构建</li>
	 * </ul>
	 *
	 */
	public void buildLoop(LoopConfig loop) throws Exception {
		String loopName = loop.getName();
		String loopData = loop.getExpr();
		
		if (logger.isDebugEnabled()) {
			logger.debug("Json循环报文 @ 拼包 循环名称: " + loopName + " 数据取自：" + loopData);
		}

		// The children are walked only to collect the key mapping. The flag is removed before the
		// data is read so that later siblings build normally.
		getContext().getNodeMap().put("isLoop", "true");
		Map<String, String> linkMap = new LinkedHashMap<String, String>();
		getContext().getNodeMap().put(LOOP_ELEMENT_MAPPING, linkMap);
		buildConfigs(loop.getConfigs());
		getContext().getNodeMap().remove("isLoop");
		List<Map<String, String>> dataList = null;

		try {
			// Expected to be a list of row maps. A failing expression or cast is logged and
			// treated like an absent list, which leaves the loop key out of the JSON.
			dataList = (List<Map<String, String>>) getExpressValue(loopData, loop);

		} catch (Exception e) {
			logger.error("解析表达式 " + loopData + " 异常", e);
		}
		if(null == dataList){
			if (logger.isDebugEnabled()) {
				logger.debug("Json循环报文 @ 拼包 循环名称: " + loopName + "  循环数据为空");	
			}
			getContext().getNodeMap().remove(LOOP_ELEMENT_MAPPING);
			return;
		}
		if (logger.isDebugEnabled()) {
			logger.debug("Json循环报文 @ 拼包 循环名称: " + loopName + " 循环数据："+ dataList.toString());	
		}

		List<Map> jsonList = convert(linkMap, dataList);
		buildMap.put(loopName, jsonList);
	}

	private List<Map> convert(Map<String, String> linkMap, List<Map<String, String>> dataList) {

		List<Map> jsonList = new ArrayList<Map>();
		for(int i = 0; i < dataList.size(); i++){
			Map<String, String> coreDataMap = dataList.get(i);
			Map<String, String> dataMap = new HashMap<String, String>();

			for (Map.Entry<String, String> entry : linkMap.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				// Only mapped keys are copied and renamed: the mapping acct_no→accountNo turns
				// {acct_no:"6222", x:1} into {accountNo:"6222"}, and a row with none of the mapped
				// keys is not added.
				if (coreDataMap.containsKey(key)) {
					dataMap.put(value, coreDataMap.get(key));
				}
			}
			if (!dataMap.isEmpty()) {
				jsonList.add(dataMap);
			}
		}

		return jsonList;
	}

	/**
	 * 构建JSON数据类别数据
	 * <ul>
	 * 	<li>建立新哈希结构</li>
	 * 	<li>组织构建类别数据</li>
	 * 	<li>重置哈希结构</li>
	 * </ul>
	 *
	 */
	public void buildCategory(CategoryConfig cConfig) throws Exception {
		// Pointing buildMap at the nested map sends child fields into it. Restoring the old map
		// sends later siblings back to the parent level.
		Map oldBuildContext = buildMap;
		Map cBuildContext = new LinkedHashMap();
		buildMap.put(cConfig.getName(), cBuildContext);
		buildMap = cBuildContext;
		super.buildCategory(cConfig);
		buildMap = oldBuildContext;
	}

	/**
	 * 解析JSON数据
	 * <ul>
	 * 	<li>校验JSON是否为空</li>
	 * 	<li>JSON组件配置节点为空，直接解析内存节点</li>
	 * 	<li>JSON组件配置节点不为空，先解析组件配置节点，再解析内存节点</li>
	 * </ul>
	 *
	 */
	public void parse() throws Exception {
		String recvData = new String(getData(), getEncoding());
		if (StringTool.isEmpty(recvData.trim())) {
			throw new Exception("Json报文分析器 @ Json报文返回内容为空");
		}

		// DisableSpecialKeyDetect turns off fastjson's special-key handling, so keys such as $ref
		// stay ordinary data; only a top-level object passes the check below.
		Object o = JSON.parse(recvData, Feature.DisableSpecialKeyDetect);

		if (!(o instanceof Map)) {
			throw new Exception("Json报文分析器 @ 解析Json报文返回类型不正确");
		}
		Map<String, Object> map = (Map) o;

		// 空节点配置时，如没有孩子节点配置，拆包上下文直接放入json报文
		if ((getConfig() == null) || (getConfig().getConfigs().size() == 0)) {
			// Without child configs the whole top-level object is copied into the node map, and
			// only messages under 4096 characters have their content logged.
			getContext().getNodeMap().putAll(map);
			if (recvData.length() < 4096)
			LogUtil.logContext(map, logger, 1,"Json报文拆包");
			else logger.debug("返回报文超长，拆包过程不作记录"+recvData.length());
			return;
		}
		
		// 存在节点配置时，将json报文解析成拆包上下文，由配置结构取值
		getContext().getNodeMap().put(CURRENT_DATA, map);
		parseConfigs(getConfig().getConfigs());
		getContext().getNodeMap().remove(CURRENT_DATA);
	}

	/**
	 * 解析JSON字段数据
	 * <ul>
	 * 	<li>从内存数据读取字段节点数据</li>
	 * 	<li>校验数据是否为Map结构</li>
	 * 	<li>解析字段数据，执行下述三项操作</li>
	 * 	<ul>
	 * 		<li>判断数据为Map结构数据</li>
	 * 		<li>判断循环数据为List结构数据</li>
	 * 		<li>取Json内存数据的值</li>
	 * 	</ul>
	 * </ul>
	 *
	 */
	public void parseField(FieldConfig field) throws Exception {
		Object value = getContext().getNodeMap().get(CURRENT_DATA);
		if(value instanceof Map){
			Map<String, Object> map = (Map) value;
			String name = field.getName();
			String dataType = field.getFieldType();
			String expr = getExpressions(field);

			// A field missing from the JSON or set to null is skipped silently and leaves no context entry.
			if (!map.containsKey(name) || map.get(name) == null) {
				return;
			}

			boolean isMap = false;
			String _value;
			Object fieldObject = map.get(name);
			// Nested objects pass through the field methods as JSON text, with the type forced to
			// String, and are parsed back into a JSONObject afterwards.
			if(fieldObject instanceof Map){
				dataType = "String";
				_value = JSONObject.toJSONString(fieldObject);
				isMap = true;
			} else {
				_value = map.get(name).toString();
			}
			byte[] reuslt = invokeMethods(field, _value.getBytes(getEncoding()), 0);

			// Inside parseLoop each element adds one value to a list under expr, created on first
			// use. Elements lacking the field add nothing, so list positions can fall behind
			// element positions.
			if("true".equals(getContext().getNodeMap().get("isLoop"))){
				if(getContext().getNodeMap().get(expr) == null){
					List list = new ArrayList();
					getContext().getNodeMap().put(expr, list);
				}
				if (isMap) {
					((List) getContext().getNodeMap().get(expr)).add(JSONObject.parseObject((String) convertDataType(dataType, reuslt, getEncoding()), Feature.DisableSpecialKeyDetect));
				} else {
					((List) getContext().getNodeMap().get(expr)).add(convertDataType(dataType, reuslt, getEncoding()));
				}
			} else {
				if (isMap) {
					getContext().getNodeMap().put(expr, JSONObject.parseObject((String) convertDataType(dataType, reuslt, getEncoding()), Feature.DisableSpecialKeyDetect));
				} else {
					getContext().getNodeMap().put(expr, convertDataType(dataType, reuslt, getEncoding()));
				}
			}
			if (logger.isDebugEnabled()) {
				logger.debug("Json报文拆包@ " + expr + " = " + this.getContext().getNodeMap().get(expr).toString());
			}
		} else {
			throw new Exception("报文对应字段非法，RCD字段：" + field.getName());
		}
	}

	/**
	 * 解析JSON循环数据
	 * <ul>
	 * 	<li>从内存数据获取循环数据</li>
	 * 	<li>判断解析数据是否是List集合</li>
	 * 	<li>执行循环</li>
	 * 	<li>取内存数据解析</li>
	 * </ul>
	 *
	 */
	public void parseLoop(LoopConfig loop) throws Exception {
		String name = loop.getName();
		if (logger.isDebugEnabled()) {
			logger.debug("Json报文拆包@ 循环 : " + name);
		}
		String expr = getExpressions(loop);
		
		Object value = this.getContext().getNodeMap().get(CURRENT_DATA);
		if(value instanceof Map){
			Map<String, Object> map = (Map) value;
		
			// A missing or non-list value does nothing, and nothing is stored under expr.
			Object _value = map.get(name);
			if(_value instanceof List){
				List loopList = (List) _value;
				this.getContext().getNodeMap().put("isLoop", "true");
				for(Object o : loopList){
					if(o instanceof Map){
						this.getContext().getNodeMap().put(CURRENT_DATA, o);
						parseConfigs(loop.getConfigs());

						// Optional renaming from the config map: keys listed in unPackMapping move
						// to their new names in the element itself, so {acct:"1", amt:2} with
						// acct→accountNo becomes {amt:2, accountNo:"1"}. New entries are added
						// only after the iteration ends, and the list stored under expr carries
						// the renamed keys.
						Object isMapping = this.getContext().getConfigMap().get("isLoopValueMapping");
						if(null != isMapping && "true".equals(isMapping.toString())){
							Map<String,String> mapping = (Map<String,String>)this.getContext().getConfigMap().get("unPackMapping");
							if(null != mapping && !mapping.isEmpty()){
								Map loopValue = (Map) o;
								Iterator<Map.Entry> iterator = loopValue.entrySet().iterator();
								Map newValueMap = new HashMap();
								while (iterator.hasNext()) {
									Map.Entry next = iterator.next();
									if (mapping.containsKey(next.getKey())) {
										iterator.remove();
										newValueMap.put(mapping.get(next.getKey()), next.getValue());
									}
								}
								loopValue.putAll(newValueMap);
							}
						}

						this.getContext().getNodeMap().put(CURRENT_DATA, value);
					} else {
						throw new Exception("报文非法，循环内层不为Map结构，RCD循环：" + loop.getName());
					}
				}
				this.getContext().getNodeMap().remove("isLoop");
				this.getContext().getNodeMap().put(expr, _value);
				if (logger.isDebugEnabled()) {
					logger.debug("循环 " + name + " @ 结束");
				}
			}
		} else {
			throw new Exception("报文非法，循环外层不为Map结构，RCD循环：" + loop.getName());
		}
	}

	/**
	 * 解析JSON数据类别数据
	 * <ul>
	 * 	<li>取Json内存数据</li>
	 * 	<li>判断类别节点Json数据为Map结构</li>
	 * 	<li>重置上下文节点数据</li>
	 * </ul>
	 *
	 */
	public void parseCategory(CategoryConfig cConfig) throws Exception {
		String name = cConfig.getName();
		String expr = getExpressions(cConfig);
		if (logger.isDebugEnabled()) {
			logger.debug("Json报文拆包@ 类别结构 : " + name);
		}

		Object value = this.getContext().getNodeMap().get(CURRENT_DATA);
		if(value instanceof Map){
			Map<String, Object> map = (Map<String, Object>) value;

			// The category must be an object; a missing key yields null and also fails.
			Object _value = map.get(name);
			if(_value instanceof Map){
				// Stored both as the read position and under expr, and the parent is put back once
				// the children are parsed.
				this.getContext().getNodeMap().put(CURRENT_DATA, _value);
				this.getContext().getNodeMap().put(expr, _value);
				parseConfigs(cConfig.getConfigs());
				this.getContext().getNodeMap().put(CURRENT_DATA, value);
				if (logger.isDebugEnabled()) {
					logger.debug("类别结构 @ 结束");
				}
			} else {
				throw new Exception("报文非法，类别节点外层不为Map结构，RCD类别节点：" + name);
			}
		} else {
			throw new Exception("报文非法，类别节点内层不为Map结构，RCD类别节点：" + name);
		}

	}

	@Override
	public byte[] exportMessageData() throws Exception {
		// Serialises the accumulated map, including nested category maps and loop row lists, in
		// the analyzer's encoding.
		String json = JSON.toJSONString(buildMap);
		return json.toString().getBytes(getEncoding());
	}

	@Override
	public void init() {

	}
}
