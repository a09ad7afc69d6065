/*
 * Packs and parses messages made of name=value pairs split by a delimiter, with loops marked by
 * 1:=, 2: and 0: tokens. Packing appends to the shared _byOut buffer: buildLoop writes markers
 * around each pass, and buildField writes the name, '=', the value (escaped if configured) and a
 * delimiter. exportMessageData then trims the last loop marker and adjusts the leading and
 * trailing delimiters. Parsing runs parse, then unpackMessage, which splits segments and skips
 * loop markers, then unpackSubMessage, which splits at '=' and calls set. set turns repeated names
 * into indexed entries, and parse copies every variable into the context node map.
 */
package cn.com.drabevia.ab.a5.abeci.out.analyzer;

import cn.com.drabevia.ab.a5.abeci.base.Analyzer;
import cn.com.drabevia.ab.a5.abeci.config.FieldConfig;
import cn.com.drabevia.ab.a5.abeci.config.LoopConfig;
import cn.com.drabevia.ab.a5.abeci.util.OgnlHelper;
import cn.com.drabevia.ab.a5.abeci.util.StringTool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** 拆包分析器 (返回命名型结构)
 * 
 * <p>
 * Filename: NatpDelimiterAnalyzer.java<br>
 * <br>
 * 基本功能: 填充或分析中存储数据值的结构
 */
@Analyzer(name = "NatpDelimiterAnalyzer", parseType = "object")
public class NatpDelimiterAnalyzer extends BaseAnalyzer {
	private static final Log logger = LogFactory
			.getLog(NatpDelimiterAnalyzer.class);

	/* 分隔符 */
	private byte[] btDeli;

	/**
	 * Scratch holder for the value being packed; it only means something within a single
	 * buildField call.
	 */
	private byte[] byData;

	private String sDirection;

	/* 字段分隔符, 未配置时使用报文分隔符 */
	byte[] btFieldDeli;

	/**
	 * Accumulates the packed message across buildLoop and buildField calls; exportMessageData
	 * reads it and then refills it with the final form.
	 */
	private ByteArrayOutputStream _byOut = new ByteArrayOutputStream();

	/** 环境变量 */
	private HashMap vars = new LinkedHashMap();

	/** 重复环境变量 */
	private HashMap repeatVars = new HashMap();

	public void init() {

		String sDeli = getConfig().getParameter("分隔符");
		// A missing or empty 分隔符 parameter falls back to '|'.
		if (sDeli == null || sDeli.length() == 0) {
			sDeli = "|";
		}
		btDeli = StringTool.convertStringToCharArray(sDeli);
		
		
		// Left unset, exportMessageData keeps only the delimiter after the last field.
		sDirection = getConfig().getParameter("填充方向");
	}

	/**
	 * 打包循环体
	 * 
	 * @param loop
	 * @throws Exception
	 */
	public void buildLoop(LoopConfig loop) throws Exception {
		String loopTime = loop.getCountExp();
		if (logger.isDebugEnabled()) {
			logger.debug("循环报文 @ 拼包 循环次数: " + loopTime);
		}

		// The count expression must yield an Integer or a String of digits; any other type is
		// rejected here, and a non-numeric String fails in parseInt.
		Object result = OgnlHelper.parseExpressionResult(context,
				loopTime);

		int nLoopTime = 0;
		if (result instanceof String) {
			nLoopTime = Integer.parseInt((String) result);
		} else if (result instanceof Integer) {
			nLoopTime = ((java.lang.Integer) result).intValue();
		} else {
			throw new IllegalArgumentException("循环次数必须是数字, 目前=" + result);
		}

		// 得到循环环境变量, 当前只能是循环单路径
		String sLoopVarName = loop.getLoopVarName();
		if (logger.isDebugEnabled()) {
			logger.debug("循环报文 @ 拼包 循环变量: " + sLoopVarName);
		}

		// Each pass writes 1:=, the delimiter and 2: before the loop's fields, so with '|' and
		// fields a=x, b=y one pass gives 1:=|2:a=x|b=y|; the loop variable holds the 0-based index
		// meanwhile.
		for (int i = 0; i < nLoopTime; i++) {
			// 设置循环变量, 无前缀
			context.getNodeMap().put(sLoopVarName, new Integer(i));

			// /////////////////////////////////////////
			// 每次循环前写入循环开始标识, 循环结束后写入0:
			// /////////////////////////////////////////
			_byOut.write("1:=".getBytes());
			_byOut.write(btDeli);
			_byOut.write("2:".getBytes());

			buildConfigs(loop.getConfigs());
		}

		// The closing 0: follows the last field's delimiter, and a count of zero writes only 0:;
		// removing the loop variable afterwards keeps it out of later fields.
		_byOut.write("0:".getBytes());
		context.getNodeMap().remove(sLoopVarName);
	}

	/**
	 * Throws for unknown names instead of returning null, so parse calls it only with names taken
	 * from getNames.
	 */
	public Object get(String name) throws Exception {
		if (vars.containsKey(name))
			return vars.get(name);

		throw new Exception("变量'" + name + "'不存在");
	}

	public void buildField(FieldConfig field) throws Exception {
		// /////////////////////////////////////
		// 得到字段的表达式
		// /////////////////////////////////////
		String sPackExpr = field.getExpr();

		if (field.hasSubMessage()) {
			byData = buildMessage(field.getSubMessage());
		} else {

			// /////////////////////////////////////
			// 通过表达式的值取得字段的值
			// /////////////////////////////////////
			Object o = getExpressValue(sPackExpr, field);

			// 检查返回的数据类型是否合法
			if (o == null)
				throw new Exception(field + " : 分析表达式异常, 表达式值返回为空");

			// Only byte[], String, Integer, Long and Character values are accepted, and text is
			// encoded with the platform charset, not getEncoding().
			if (o instanceof byte[]) {
				byData = (byte[]) o;
			} else if (o instanceof String) {
				byData = ((String) o).getBytes();
			} else if (o instanceof Integer) {
				byData = ((Integer) o).toString().getBytes();
			} else if (o instanceof Long) {
				byData = ((Long) o).toString().getBytes();
			} else if (o instanceof Character) {
				byData = ((Character) o).toString().getBytes();
			} else
				throw new Exception(field + "该数据类型不支持 : "
						+ o.getClass().toString());
		}

		// /////////////////////////////////////
		// 对目标二进制进行附加操作
		// /////////////////////////////////////
		byData = invokeMethods(field, byData, 0);

		// 是否转义
		String sESC = field.getParameter("是否转义");
		// Escaping puts a backslash before ':', '|', '\' and '=', so a value such as a:b is
		// written as a\:b and cannot be read as a separator or marker.
		if ("是".equals(sESC)) {
			byData = convert(byData);
		}

		// 记录字段值日志
		log(logger, field, field.getName(), byData, true);

		// 写入 字段名=字段值 及分隔符
		try {
			_byOut.write(field.getName().getBytes());
			_byOut.write('=');
			_byOut.write(byData);

			// A field-level 分隔符 replaces the message delimiter after this field only; the choice
			// is kept in btFieldDeli for exportMessageData.
			String sFieldDeli = field.getParameter("分隔符");
			if (sFieldDeli != null && sFieldDeli.length() != 0) {
				btFieldDeli = convertStringToCharArray(sFieldDeli);
			} else {
				btFieldDeli = btDeli;
			}
			_byOut.write(btFieldDeli);
		} catch (IOException e) {
			throw new Exception("创建字段" + field.getName() + "异常", e);
		}

		// Verification runs after the bytes are written, so a failure here leaves the field
		// already in _byOut.
		invokeVerify(field, byData);

	}

	/**
	 * 解析报文到环境变量中
	 * 
	 * @throws Exception
	 */
	public void parse() throws Exception {

		if (logger.isDebugEnabled()) {
			logger.debug("NATP分隔符报文 @ 自动拆包");
		}
		

		// unpackMessage fills vars, and the loop below copies every entry into the context node
		// map in insertion order.
		unpackMessage(getData());

		// /////////////////////////////////////////
		// 将环境变量输出
		// /////////////////////////////////////////
		String[] Names = getNames();
		int n = Names.length;
		for (int i = 0; i < n; i++) {
			Object value = get(Names[i]);
			context.getNodeMap().put(Names[i], value);

			if (logger.isDebugEnabled()) {
				if (value instanceof byte[]) {
					// 检查是否脱敏
					String sValue = pwd(Names[i], 
							StringTool.toString((byte[])value));
					logger.debug("NATP分隔符报文拆包 - " + Names[i] + "=[" + sValue + "]");
				}
				else if (value instanceof Map) {
					// A repeated name holds a map whose "length" entry is the occurrence count as
					// a String.
					String sValue = (String)((Map)value).get("length");
					logger.debug("NATP分隔符报文拆包 - " + Names[i] + ".length=[" + sValue + "]");
				}
			}
		}
	}

	/**
	 * 解析子报文
	 * 
	 * @param data
	 * @param loop
	 */
	private void unpackSubMessage(byte[] data, int loop) {
		ByteArrayOutputStream key = new ByteArrayOutputStream(128);
		ByteArrayOutputStream baos = new ByteArrayOutputStream(128);

		// Empty segments, such as the one between two adjacent delimiters, are dropped.
		if (data.length == 0)
			return;

		// 转码
		data = inConvert(data);
		// The split is at the first '='; if there is none, index stays 0, the key is empty and set
		// ignores the segment.
		int index = 0;
		for (int i = 0; i < data.length; i++) {
			byte b = data[i];
			if (b == '=') {
				index = i;
				break;
			}
		}
		key.write(data, 0, index);
		baos.write(data, index + 1, data.length - index - 1);

		byte[] value = baos.toByteArray();

		set(new String(key.toByteArray()), value);

		// A value that itself contains '=' is parsed again as a message, so its inner pairs also
		// become variables next to the whole value.
		for (int i = 0; i < value.length; i++) {
			byte b = value[i];
			if (b == '=') {
				unpackMessage(value);
				break;
			}
		}
	}

	/**
	 * 解析报文, 形成环境变量
	 * 
	 * @param data
	 */
	public void unpackMessage(byte[] data) {
		// Scans byte by byte, gathering a segment in key until an unescaped '|'. Escaped pairs are
		// kept escaped for inConvert, and a backslash before any other byte, or at the very end,
		// is dropped.
		ByteArrayOutputStream key = new ByteArrayOutputStream(128);
		// Parsing splits on '|' whatever delimiter is configured.
		byte pipe = '|';
		byte backslash = '\\';
		byte colon = ':';
		byte equals = '=';

		// 循环标志指针
		int loop = 0;

		int len = data.length;

		for (int i = 0; i < len; i++) {
			byte b = data[i];

			if (b == backslash) {
				if (i < len - 1) {
					byte c2 = data[i + 1];

					// 转义序列原样保留, 由inConvert还原
					if (c2 == colon || c2 == pipe || c2 == backslash
							|| c2 == equals) {
						key.write(b);
						key.write(c2);
						i++;
					}
				}
			} else if (b == pipe) {
				unpackSubMessage(key.toByteArray(), loop);
				key.reset();

				// 循环|1:=
				if (i < len - 6 && data[i + 1] == '1' && data[i + 2] == ':'
						&& data[i + 3] == '=' && data[i + 4] == pipe
						&& data[i + 5] == '2' && data[i + 6] == ':') {
					loop += 1;
					i += 6;
				}
				// 循环结束|0:
				else if (i < len - 3 && data[i + 1] == '0'
						&& data[i + 2] == ':') {
					loop = 0;
					i += 2;
				}
			} else {
				key.write(b);
			}
		}

		// Flushes the last segment, which has no delimiter after it.
		unpackSubMessage(key.toByteArray(), loop);
		key.reset();
	}

	/**
	 * Names come out in insertion order because vars is a LinkedHashMap; a repeated name gives
	 * name[1], name[2] and so on, plus the plain name holding the length map.
	 */
	public String[] getNames() {
		String[] names = new String[vars.size()];
		int i = 0;
		for (Iterator iter = vars.entrySet().iterator(); iter.hasNext();) {
			names[i++] = (String) ((Map.Entry) iter.next()).getKey();
		}
		return names;
	}

	/**
	 * 存在变量则转换为HashMap数组
	 * 
	 * @param name
	 * @param value
	 */
	public void set(String name, byte[] value) {
		// 如果变量为空, 则不放入
		if (name == null || name.equals(""))
			return;

		// 存在重复变量
		if (repeatVars.containsKey(name)) {
			// On the third and later occurrences the count is raised and the value stored as
			// name[n]; name is removed and re-added with a new length map, which moves it to the
			// end of the order.
			int index = ((Integer) repeatVars.get(name)).intValue();
			repeatVars.put(name, new Integer(++index));

			vars.put(name + "[" + index + "]", value);

			Map map = new HashMap();
			map.put("length", index + "");

			vars.remove(name);
			vars.put(name, map);
			return;
		}

		// 存在变量
		if (vars.containsKey(name)) {
			// 放入重复表
			repeatVars.put(name, new Integer(2));

			// On the second occurrence vars is rebuilt so the first value keeps its place as
			// name[1], then name gets length 2 and the new value becomes name[2]. So a=x|a=y gives
			// a[1]=x, a={length=2}, a[2]=y, and a later a=z adds a[3]=z with length 3.
			byte[] old = (byte[]) vars.get(name);

			HashMap hm = new LinkedHashMap();
			for (Iterator iter = vars.entrySet().iterator(); iter.hasNext();) {
				String key = (String) ((Map.Entry) iter.next()).getKey();
				if (key.equals(name)) {
					hm.put(name + "[1]", old);
					continue;
				}

				hm.put(key, vars.get(key));
			}

			vars.clear();
			vars.putAll(hm);

			Map map = new HashMap();
			map.put("length", "2");

			vars.remove(name);
			vars.put(name, map);

			vars.put(name + "[2]", value);

			hm.clear();
		} else {
			vars.put(name, value);
		}
	}

	public byte[] exportMessageData() throws Exception {
		byte[] data = _byOut.toByteArray();

		// 去掉末尾的循环结束标识0:
		int len = data.length;
		// Drops a trailing 0: loop end marker, so a message ending in a loop ends with the last
		// field's delimiter.
		if (len > 2 && data[len - 2] == '0' && data[len - 1] == ':') {
			byte[] data2 = new byte[len - 2];
			System.arraycopy(data, 0, data2, 0, len - 2);
			data = data2;
		}

		//定义方向
		boolean leftSeFlag = false;
		boolean rightSeFlag = true;
		
		//填充方向
		if("左边".equals(sDirection) || "两边".equals(sDirection)){
			leftSeFlag = true;
		}
		//结束分隔符
		if("左边".equals(sDirection) || "两边没有".equals(sDirection)){
			rightSeFlag = false;
		}
		
		// _byOut is refilled with the final form, so a second call works on the already adjusted
		// bytes.
		_byOut.reset();
		//添加左边分隔符
		if(leftSeFlag){
			_byOut.write(btDeli);
		}
		//保留或去掉右边分隔符
		if(rightSeFlag){
			_byOut.write(data);
		}else{
			// Trims the length of the delimiter chosen by the last buildField call, which may be a
			// field-level delimiter rather than btDeli.
			_byOut.write(data, 0, data.length - btFieldDeli.length);
		}
		
		
		return _byOut.toByteArray();
	}

	/**
	 * Escapes ':', '|', '\' and '=' with a leading backslash; inConvert reverses it, turning a\|b
	 * back into a|b.
	 */
	public static byte[] convert(byte[] src) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		for (int i = 0; i < src.length; i++) {
			byte c = src[i];

			if (c == ':' || c == '|' || c == '\\' || c == '=') {
				baos.write('\\');
				baos.write(c);
			} else {
				baos.write(c);
			}
		}
		byte[] bt = baos.toByteArray();
		baos.reset();
		try {
			baos.close();
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		}
		
		return bt;
	}

	/**
	 * A backslash followed by none of the four special bytes, or standing last, is kept as it is.
	 */
	public static byte[] inConvert(byte[] src) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		for (int i = 0; i < src.length; i++) {
			byte c = src[i];

			if (c == '\\' && i < src.length - 1) {
				byte c2 = src[i + 1];
				if (c2 == ':' || c2 == '|' || c2 == '\\' || c2 == '=') {
					baos.write(c2);
					i++;
				} else {
					baos.write(c);
				}
			} else {
				baos.write(c);
			}
		}

		byte[] bt = baos.toByteArray();
		// 清空流中内容
		baos.reset();
		try {
			baos.close();
		} catch (IOException e) {
			logger.error("关闭流资源出错", e);
		}

		return bt;
	}

	/**
	 * Prints each byte of the sample and then its escaped form, in which every byte but the final
	 * '.' gains a backslash.
	 */
	public static void main(String[] args) {
		byte[] sample = ":|\\=.".getBytes();
		for (int i = 0; i < sample.length; i++) {
			byte c = sample[i];
			System.out.println(c);
		}
		System.out.println(new String(convert(sample)));
	}

	/**
	 * Does nothing; parse unpacks the whole message at once.
	 */
	public void parseField(FieldConfig field) throws Exception {

	}

}
