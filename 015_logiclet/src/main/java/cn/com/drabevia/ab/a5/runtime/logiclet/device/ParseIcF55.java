/*
 * Parses the F55 hex TLV string into a tag-to-value map, then returns the values of a requested
 * tag list joined in list order as the "result" string with the success end. call requires and
 * converts both arguments before passing them to getCustomF55Value. That method walks the records
 * like IcF55toMap does and then concatenates the requested values. The private helpers turn a
 * leading hex pair into bits that decide the size of each tag and length field. Nothing is kept
 * between calls.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.device;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The tags argument may be a String[], as the parameter description names, or a List.
 */
@Logiclet(caption = "解析IC卡中的F55域，获得指定的标签值", group = "外设操作类组件/解析IC卡中的F55域，获得指定的标签值",
		name = "ParseIcF55", level = Level.PLATFORM,
		inArgs = {@Parameter(caption = "标签列表", name = "tags", required = false, description = "类型:String[]"), @Parameter(caption = "F55域数据", name = "F55Data", required = false)
		}, outArgs = @Parameter(caption = "result", name = "result", required = false),
		out = {@End(name = End.EndType.SUCCESS, caption = "success")})
public class ParseIcF55 implements ILogiclet
{
	private static final Log logger = LogFactory.getLog(ParseIcF55.class);

	@SuppressWarnings("unchecked")
	@Override
	public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
		// 获取入参tags
		Object tagsObject = inArgMap.get("tags");
		// 获取入参F55Data
		Object f55DataObject = inArgMap.get("F55Data");
		// 判断入参非空
		if(tagsObject == null || f55DataObject == null ){
			// Both arguments are required, and a missing one is reported as an
			// IllegalArgumentException whose message is only this class name.
			callback.handleException(new IllegalArgumentException(this.getClass().getName()));
			return;
		}
		List<String> tags = null;
		String f55Data = "";
		try
		{
			// A String[] is wrapped by Arrays.asList, and any other value is cast to List
			// unchecked, so a non-List lands in the catch while list elements go unchecked here.
			tags = tagsObject instanceof String[] ? Arrays.asList((String[]) tagsObject) : (List<String>) tagsObject;
			f55Data = (String) f55DataObject;
		}
		catch (ClassCastException e)
		{
			callback.handleException(e);
			return;
		}
		// 判断f55Data是否为空和tags是否为空
		if(f55Data.isEmpty() || tags == null || tags.size() <1 ){
			// 将结果为空字符串放入出参中
			Map<String, Object> outArgMap = new HashMap<String, Object>();
			// This path ends in success, not error, and gives the same "" that results when none
			// of the requested tags is present in the data.
			outArgMap.put("result", "");
			// 构造返回展示对象
			ProcessResult pr = new ProcessResult("success", outArgMap);
			// 回调
			callback.call(pr);
			return;
		}
		// 打印debug日志
		if(logger.isDebugEnabled()){
			logger.debug("tags" + tags + ",F55Data[" + f55Data + "]");
		}
		// Errors from truncated or non-hex data are not caught and leave call directly instead of
		// reaching handleException.
		String result = getCustomF55Value(f55Data, tags);
		// 打印日志
		if(logger.isDebugEnabled()){
			logger.debug("result[" + result + "]");
		}
		Map<String, Object> outArgMap = new HashMap<String, Object>();
		outArgMap.put("result", result);
		ProcessResult pr = new ProcessResult("success", outArgMap);
		callback.call(pr);
	}


	/**
	 * 输入f55的底层TLV数据，返回指定标签对应的值
	 * @param f55  放置55域底层的TLV数据
	 * @param tags 需要获取的标签列表
	 * @return 按tags顺序拼接的标签值，缺失的标签按空字符串处理
	 */
	public String getCustomF55Value(String f55, List<String> tags ){
		// Keys are the tag characters exactly as they appear in f55, so lookup is case-sensitive
		// and a requested "9f02" does not match "9F02" in the data.
		Map<String, String> map = new HashMap<String, String>();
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
		while(dealLen < f55Len){
			// 获取标签，最少两个字符，最多四个字符
			String tag = f55.substring(dealLen,dealLen + 2);
			// 判断标签是否两个字节，如果是则取四个字符作为标签
			tagLen = 2;
			// A first byte with its low five bits set, e.g. 9F or 5F, marks a two-byte tag of four
			// characters.
			if(isTagTwo(tag)){
				tag = f55.substring(dealLen,dealLen + 4);
				tagLen = 4;
			}
			// 获取值长度字节
			String length = f55.substring(dealLen + tagLen, dealLen + tagLen + 2);
			// 得到长度所占字节,1-3个字节
			lenOfLength = lenOfLength(length);
			// 根据值长度所占字节数，获取十六进制的值长度
			if(lenOfLength == 2){
				// Fields of the form 81xx and 82xxxx are read whole here, and lenOfValue then
				// drops the marker pair, e.g. "8190" means 144 bytes, or 288 characters.
				length = f55.substring(dealLen + tagLen, dealLen + tagLen + 4);
			}else if (lenOfLength == 3) {
				length = f55.substring(dealLen + tagLen, dealLen + tagLen + 6);
			}

			// 得到长度所占字符数
			lenOfLength = lenOfLength * 2;
			// 得到值长度十进制数
			lenOfValue = lenOfValue(length,lenOfLength);
			// 得到值所占字符数
			lenOfValue = lenOfValue * 2;
			//取得值字符串
			String tagValue = f55.substring(dealLen + tagLen + lenOfLength, dealLen + tagLen + lenOfLength + lenOfValue);
			// 放入map
			map.put(tag, tagValue);
			// 将dealLen指到下一个标签
			dealLen = dealLen + tagLen + lenOfLength + lenOfValue ;
		}
		StringBuffer sb = new StringBuffer();

		// Values are joined with no separator, so only callers who know each length can split
		// them, e.g. data "9F0206000000001000" with tags [9F02, 5F2A] gives just "000000001000".
		for (int i = 0; i < tags.size(); i++) {
			String temp = map.get(tags.get(i));
			temp = temp == null ? "" : temp;
			sb.append(temp);
		}
		return sb.toString();
	}

	/**
	 * 将十六进制字符串，转换成十进制
	 * @param length 十六进制字符串，最大6个字符
	 * @param lenOfLength 十六进制字符串，所占字符数，2、4或者6
	 */
	private  int lenOfValue(String length,int lenOfLength) {
		// The first pair of a four- or six-character field is the marker byte, so only the bytes
		// after it count toward the length.
		if(lenOfLength == 4 ||  lenOfLength == 6 ){//如果字符串大于2个字符需要去掉前2个字符
			length = length.substring(2);
		}
		length = length.toLowerCase();
		int len = 0;
		// Digits are weighted as powers of 16 from the right, e.g. "1a" = 10*1 + 1*16 = 26, and
		// characters outside 0-9 and a-f add zero.
		for (int i = length.length() - 1; i >= 0; i--) {// 从低位往高位循环
			int bit = 0;  //1位一位转化
			if ((length.charAt(i) >= '0') && (length.charAt(i) <= '9')) {
				bit = length.charAt(i) - '0';
			} else if ((length.charAt(i) >= 'a') && (length.charAt(i) <= 'f')) {
				bit = length.charAt(i) - 'a' + 10;
			}
			//累加
			len += bit * Math.pow(16, length.length() - 1 - i);
		}
		return len;
	}

	/**
	 * 得到标签长度字符所占字节，范围1-3
	 * @return 取值范围1-3
	 */
	private int lenOfLength(String length) {
		byte b = hexString2Bytes(length)[0];
		String binStr = byte2BinStr(b);
		// With the high bit clear the single byte is the length itself, up to 7F; otherwise the
		// low two bits say whether one or two further bytes hold it.
		if ("0".equals(binStr.substring(0, 1))) {
			// 表示len小于128用1位表示数据长度,1-127
			return 1;
		}else if("01".equals(binStr.substring(6))){
			//标识必须使用2个字节表示长度
			return 2;
		}else if ("10".equals(binStr.substring(6))) {
			// 表示必须使用3个字节表示长度
			return 3;
		}
		// Other long-form markers such as 80 or 83 fall back to one, so the marker byte is then
		// taken as the length itself.
		return 1;
	}

	/**
	 * 判断是否是两个字节的标签
	 * @return 是否是两个字节的标签
	 */
	private boolean isTagTwo(String tag) {
		byte b = hexString2Bytes(tag)[0];
		String binStr = byte2BinStr(b);
		// The last five of the eight bit characters are the low five bits of the first tag byte.
		if("11111".equals(binStr.substring(3))){
			return true;
		}
		return false;
	}

	/**
	 * 将十六进制字符串转换为字节数组
	 * @param src  放置十六进制字符串
	 */
	private byte[] hexString2Bytes(String src) {
		int len = src.length()/2;
		byte[] ret = new byte[len];
		byte[] tmp = src.getBytes();
		for(int i=0; i<len; i++){
			ret[i] = uniteBytes(tmp[i*2], tmp[i*2+1]);
		}
		return ret;
	}

	/**
	 * 将两个十六进制字符组合成一个字节，src0为高四位，src1为低四位
	 */
	private byte uniteBytes(byte src0, byte src1) {
		byte _b0 = Byte.decode("0x" + new String(new byte[]{src0})).byteValue();
		_b0 = (byte) (_b0 << 4);
		byte _b1 = Byte.decode("0x" + new String(new byte[]{src1})).byteValue();
		// The high digit sits in the upper nibble after the shift, so XOR acts as OR, e.g. '5','F'
		// gives 0x50 ^ 0x0F = 0x5F.
		byte ret = (byte) (_b0 ^ _b1);
		return ret;
	}

	/**
	 * 将字节转换为字节二进制串" xxxx+xxxx"
	 * @param b 字节
	 */
	private String byte2BinStr(byte b) {
		// Returns eight '0'/'1' digits, most significant first, with no separator, e.g. 0x9F gives
		// "10011111".
		return "" + (byte) ((b >> 7) & 0x1) + (byte) ((b >> 6) & 0x1)
				+ (byte) ((b >> 5) & 0x1) + (byte) ((b >> 4) & 0x1)
				+ (byte) ((b >> 3) & 0x1) + (byte) ((b >> 2) & 0x1)
				+ (byte) ((b >> 1) & 0x1) + (byte) ((b >> 0) & 0x1);
	}

}
