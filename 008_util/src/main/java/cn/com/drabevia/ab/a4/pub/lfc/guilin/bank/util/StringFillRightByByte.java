/*
 * Pads a string on the right to a byte length measured in a chosen encoding, as a logiclet step.
 * call reads the target, length, fill string and encoding from the input map, defaults the
 * encoding to UTF-8 and passes them to fixFill. fixFill copies the target's bytes, cutting them if
 * they exceed the length, then repeats the fill bytes up to that length and decodes the result.
 * Failures go to callback.handleException; on success the string is put under "result" and the end
 * is set to "success".
 */
package cn.com.drabevia.ab.a4.pub.lfc.guilin.bank.util;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

@Logiclet(caption = "字符串按字节右补齐", group = "字符串处理类组件/字符串处理/字符串按字节右补齐", name = "StringFillRightByByte", level = Level.BANK, inArgs = {
		@Parameter(caption = "待补齐的字符串", name = "target", required = false, description = "类型:String"),
		@Parameter(caption = "期望补齐后的字节长度", name = "expectLength", required = false, description = "类型:Int"),
		@Parameter(caption = "用于填充的字符串", name = "fillChar", required = false, description = "类型:String"),
		@Parameter(caption = "编码", name = "encoding", required = false, description = "类型:String，缺省为UTF-8") }, outArgs = {
				@Parameter(caption = "补齐后的字符串", name = "result", required = false, description = "类型:String") }, out = {
						@End(name = End.EndType.SUCCESS, caption = "执行成功") })
public class StringFillRightByByte implements ILogiclet{
	
	// Keys of the input map; they match the names declared in the annotation's inArgs.
	private static final String TARGET = "target";
	private static final String EXPECRT_LENGTH = "expectLength";
	private static final String FILL_CHAR = "fillChar";
	private static final String ENCODING = "encoding";

	public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
		String target = null;
		Integer expectLength = null;
		String encoding = null;
		String fillChar = null;
		try {
			target = (String) inArgMap.get(TARGET);
			// A missing expectLength stays null here and is reported through the callback below.
			expectLength = (Integer) inArgMap.get(EXPECRT_LENGTH);
			fillChar = (String) inArgMap.get(FILL_CHAR);
			encoding = (String) inArgMap.get(ENCODING);
		} catch (ClassCastException e) {
			callback.handleException(e);
			return;
		}

		// Only a null encoding gets the default; an unknown name reaches getBytes in fixFill and
		// throws UnsupportedEncodingException.
		if (encoding == null) {
			encoding = "UTF-8";
		}

		ProcessResult lr = new ProcessResult();
		Map<String, Object> outArgMap = new HashMap<String, Object>();

		try {
			// Unboxing a null expectLength into the int parameter throws NullPointerException
			// here, as does a null target or fillChar inside fixFill; the catch below passes each
			// one to the callback.
			target = fixFill(target, fillChar, expectLength, encoding);
		} catch (Exception e) {
			callback.handleException(e);
			return;
		}
		outArgMap.put("result", target);
		lr.setOutArgMap(outArgMap);
		lr.setEnd("success");
		callback.call(lr);
	}

	/**
	 * 字符串变量按照指定字节长度左对齐
	 * 
	 * @param sBufData
	 *            需要对齐的字符串
	 * @param iChar
	 *            被填充的字节串
	 * @param isBufLen
	 *            指定字节长度，即填充后字符串的字节长度,如果字符串字节长度大于该值则截断到该长度
	 * @param encoding
	 *            编码方式
	 * @return java.lang.String 填充后的字符串
	 */
	private static String fixFill(String sBufData, String iChar, int isBufLen, String encoding)
			throws Exception {
		// 返回对齐后的字符串
		String sRetMsg = null;

		byte[] bBufData = null;// 对齐前的byte
		byte[] bCharData = null;// 要填充的字节串
		byte[] bObjData = null;// 填充后的byte
		int sBufDataLen;

		try {
			bBufData = sBufData.getBytes(encoding);
			bCharData = iChar.getBytes(encoding);
		} catch (UnsupportedEncodingException e) {
			throw e;
		}

		// 赋值
		sBufDataLen = bBufData.length;
		// A negative length throws NegativeArraySizeException here.
		bObjData = new byte[isBufLen];

		// Longer input is cut to isBufLen bytes and skips the divisibility check. Shorter input
		// must leave a gap that is a whole multiple of the fill's byte length. In UTF-8, "ab" with
		// fill "xy" and length 6 leaves 4 bytes and gives "abxyxy", while length 5 leaves 3 and
		// throws. An empty fillChar makes this modulo divide by zero.
		if (sBufDataLen > isBufLen) {
			sBufDataLen = isBufLen;
		} else if ((isBufLen - sBufDataLen) % bCharData.length != 0) {
			throw new IllegalArgumentException("待补齐字符串不能通过该编码填充指定的字节长度，请检查你的参数");
		}

		// do alignment
		int i = 0;
		for (i = 0; i < sBufDataLen; i++) {
			bObjData[i] = bBufData[i];
		}
		i = sBufDataLen;
		// 从后边开始对齐
		int j = 0;
		// j walks the fill bytes cyclically, wrapping to 0 after the last one.
		while (i < isBufLen) {
			if (j == bCharData.length) {
				j = 0;
			}
			bObjData[i] = bCharData[j];
			j++;
			i++;
		}
		try {
			sRetMsg = new String(bObjData, encoding);
		} catch (UnsupportedEncodingException e) {
			throw e;
		}
		return sRetMsg;
	}
}
