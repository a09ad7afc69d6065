/*
 * Turns the F55 argument, a hex string of TLV records, into a map from tag hex to value hex and
 * returns it as "result" with the success end. call checks and casts the argument, then hands it
 * to getCustomF55Value, which walks the records from left to right. isTagTwo sizes each tag,
 * lenOfLength sizes each length field, and lenOfValue turns that field into a byte count. Those
 * tests read bits from a leading hex pair through hexString2Bytes, uniteBytes and byte2BinStr.
 * Nothing but the logger is kept between calls.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.device;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 将IC卡中的F55域生产Map，key为十六进制的标签，value为值域
 */
@Logiclet(caption = "IC卡中的F55域转Map", group = "外设操作类组件/IC卡中的F55域转Map", name = "IcF55toMap", level = Level.PLATFORM, inArgs = {
		@Parameter(caption = "F55域数据", name = "F55Data", required = false) }, outArgs = @Parameter(caption = "返回的Map", name = "result", required = false), out = {
				@End(name = End.EndType.SUCCESS, caption = "success") })
public class IcF55toMap implements ILogiclet
{
	private static final Log	logger	= LogFactory.getLog(IcF55toMap.class);

	@Override
	public void call(Map<String, Object> inArgMap, Callback<ProcessResult>callback)
	{
		// 获取入参F55Data
		Object f55DataObject = inArgMap.get("F55Data");
		String f55Data = "";
		try
		{
			// A null value passes this cast and is caught by the empty check below, while any
			// non-String value is reported through handleException instead of a result.
			f55Data = (String) f55DataObject;
		}
		catch (ClassCastException e)
		{
			callback.handleException(e);
			return;
		}
		// 对f55Data进行判空
		if (f55Data == null || f55Data.isEmpty())
		{
			// 将结果为空字符串放入出参中
			Map<String, Object>outArgMap = new HashMap<String, Object>();
			// On null or empty input the result is an empty string, not an empty map, so callers
			// must be ready for either type under "result".
			outArgMap.put("result", "");
			// 构造返回展示对象
			ProcessResult pr = new ProcessResult("success", outArgMap);
			// 回调
			callback.call(pr);
			return;
		}

		// Errors from truncated or non-hex data, from substring or Byte.decode, are not caught and
		// leave call directly instead of going through the callback.
		Map<String, String>result = getCustomF55Value(f55Data);
		if (logger.isDebugEnabled())
		{
			logger.debug("result[" + result + "]");
		}
		Map<String, Object>outArgMap = new HashMap<String, Object>();
		outArgMap.put("result", result);
		ProcessResult pr = new ProcessResult("success", outArgMap);
		callback.call(pr);
	}

	/**
	 * 输入f55的底层TLV数据，返回每个标签对应的值
	 *
	 * @param f55 放置55域底层的TLV数据
	 *
	 * @return map，key为标签，value为对应值
	 */
	public Map<String, String>getCustomF55Value(String f55)
	{
		// Keys keep the letter case of the input, and a tag that appears twice keeps its last
		// value because put overwrites.
		Map<String, String>map = new HashMap<String, String>();
		// 定义一个变量，存储f55长度
		int f55Len = f55.length();
		// 定义一个变量，用于存储处理到f55的什么位置
		int dealLen = 0;
		// 定义一个变量，存储tag标签长度
		int tagLen = 2;
		// 定义一个变量，存储lenOfLength长度
		int lenOfLength = 2;
		// 定义一个变量，存储lenOfValue长度
		int lenOfValue = 0;
		// 开始处理f55
		while (dealLen < f55Len)
		{
			// 获取标签，最少两个字符，最多四个字符
			String tag = f55.substring(dealLen, dealLen + 2);
			// 判断标签是否两个字节，如果是则取四个字符作为标签
			tagLen = 2;
			// A first tag byte whose low five bits are all set, e.g. 9F = 10011111, makes the tag
			// two bytes, so "9F02" is read as four characters; only one extra byte is ever taken.
			if (isTagTwo(tag))
			{
				tag = f55.substring(dealLen, dealLen + 4);
				tagLen = 4;
			}
			// 获取值长度字节
			String length = f55.substring(dealLen + tagLen, dealLen + tagLen + 2);
			// 得到长度所占字节,1-3个字节
			lenOfLength = lenOfLength(length);
			// 根据值长度所占字节数，获取十六进制的值长度
			if (lenOfLength == 2)
			{
				// A first length byte of 81 means one more byte holds the length, e.g. "8190" is
				// 0x90 = 144 bytes; 82 means two more bytes.
				length = f55.substring(dealLen + tagLen, dealLen + tagLen + 4);
			}
			else if (lenOfLength == 3)
			{
				length = f55.substring(dealLen + tagLen, dealLen + tagLen + 6);
			}

			// 得到长度所占字符数
			lenOfLength = lenOfLength * 2;
			// 得到值长度十进制数
			lenOfValue = lenOfValue(length, lenOfLength);
			// 得到值所占字符数
			lenOfValue = lenOfValue * 2;
			// 取得值字符串
			String tagValue = f55.substring(dealLen + tagLen + lenOfLength, dealLen + tagLen + lenOfLength + lenOfValue);
			// 放入map
			map.put(tag, tagValue);
			// 将dealLen指到下一个标签
			dealLen = dealLen + tagLen + lenOfLength + lenOfValue;
		}
		// Each pass moves dealLen past the tag, length and value, e.g. "9F0206000000001000" takes
		// 4 + 2 + 12 = 18 characters and yields {9F02=000000001000}.
		return map;
	}

	/**
	 * 将十六进制字符串，转换成十进制
	 * @param length 十六进制字符串，最大6个字符
	 * @param lenOfLength 十六进制字符串，所占字符数，2、4或者6
	 */
	private int lenOfValue(String length, int lenOfLength)
	{
		// The first pair of a four- or six-character field is the 81/82 marker, not part of the
		// count, so only the bytes after it are summed.
		if (lenOfLength == 4 || lenOfLength == 6)
		{// 如果字符串大于2个字符需要去掉前2个字符
			length = length.substring(2);
		}
		length = length.toLowerCase();
		int len = 0;
		// 从低位往高位循环
		for (int i = length.length() - 1; i >= 0; i--)
		{
			// 1位一位转化
			int bit = 0;
			if (length.charAt(i) >= '0' && length.charAt(i) <= '9')
			{
				bit = length.charAt(i) - '0';
			}
			else if (length.charAt(i) >= 'a' && length.charAt(i) <= 'f')
			{
				// Characters outside 0-9 and a-f add zero instead of failing.
				bit = length.charAt(i) - 'a' + 10;
			}
			// 累加
			len += bit * Math.pow(16, length.length() - 1 - i);
		}
		return len;
	}

	/**
	 * 得到标签长度字符所占字节，范围1-3
	 *
	 * @return 取值范围1-3
	 */
	private int lenOfLength(String length)
	{
		// Only the first byte is tested: with the high bit clear that byte is itself the length,
		// up to 7F; otherwise its low two bits choose the size.
		byte b = hexString2Bytes(length)[0];
		String binStr = byte2BinStr(b);
		if ("0".equals(binStr.substring(0, 1)))
		{
			// 表示len小于128用1位表示数据长度,1-127
			return 1;
		}
		else if ("01".equals(binStr.substring(6)))
		{
			// 标识必须使用2个字节表示长度
			return 2;
		}
		else if ("10".equals(binStr.substring(6)))
		{
			// 表示必须使用3个字节表示长度
			return 3;
		}
		// A long-form marker whose low bits are neither 01 nor 10, such as 80 or 83, falls back to
		// one byte, so the marker itself is then read as the length.
		return 1;
	}

	/**
	 * 判断是否是两个字节的标签
	 *
	 * @return 是否是两个字节的标签
	 */
	private boolean isTagTwo(String tag)
	{
		byte b = hexString2Bytes(tag)[0];
		String binStr = byte2BinStr(b);
		// substring(3) keeps the low five bits of the eight-character bit string.
		if ("11111".equals(binStr.substring(3)))
		{
			return true;
		}
		return false;
	}

	/**
	 * 将十六进制字符串转换为字节数组
	 *
	 * @param src 放置十六进制字符串
	 */
	private byte[] hexString2Bytes(String src)
	{
		// Integer division drops an odd trailing character; callers here always pass two
		// characters.
		int len = src.length() / 2;
		byte[] ret = new byte[len];
		byte[] tmp = src.getBytes();
		for (int i = 0; i < len; i++)
		{
			ret[i] = uniteBytes(tmp[i * 2], tmp[i * 2 + 1]);
		}
		return ret;
	}

	/**
	 * 将两个十六进制字符组合成一个字节，src0为高四位，src1为低四位
	 */
	private byte uniteBytes(byte src0, byte src1)
	{
		byte _b0 = Byte.decode("0x" + new String(new byte[]{src0})).byteValue();
		_b0 = (byte) (_b0 << 4);
		byte _b1 = Byte.decode("0x" + new String(new byte[]{src1})).byteValue();
		// The shift puts the first digit in the high nibble, so XOR merges bits that do not
		// overlap, e.g. '9','F' gives 0x90 ^ 0x0F = 0x9F.
		byte ret = (byte) (_b0 ^ _b1);
		return ret;
	}

	/**
	 * 将字节转换为字节二进制串" xxxx+xxxx"
	 *
	 * @param b 字节
	 */
	private String byte2BinStr(byte b)
	{
		// Returns eight '0'/'1' digits, most significant first, with no separator, e.g. 0x81 gives
		// "10000001".
		return "" + (byte) ((b >> 7) & 0x1) + (byte) ((b >> 6) & 0x1) + (byte) ((b >> 5) & 0x1) + (byte) ((b >> 4) & 0x1)
				+ (byte) ((b >> 3) & 0x1) + (byte) ((b >> 2) & 0x1) + (byte) ((b >> 1) & 0x1) + (byte) ((b >> 0) & 0x1);
	}

}
