/*
 * Hashes a string input with MD5 and returns the MD5Util result under result. call reads source,
 * encodes it as UTF-8 bytes and passes them to MD5Util.md5. It logs the input and output at debug
 * level and then reports success. A non-String source or an encoding failure goes to
 * handleException.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.md5;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.utils.MD5Util;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 获取字符串MD5
 * <ol>
 * <li>入口参数:
 * <ol type="a">
 * <li>source String 非空 输入的字符串</li>
 * </ol>
 * </li>
 * <li>出口参数:
 * <ol type="a">
 * <li>result String 非空 处理字符串的MD5值</li>
 * </ol>
 * </li>
 * <li>处理类型:A5服务执行流程中</li>
 * </ol>
 *
 */
@Logiclet(caption = "获取字符串MD5值", group = "编解码类组件/MD5处理类/获取字符串MD5值", name = "GetStringMD5", inArgs = {
        @Parameter(caption = "输入的字符串", name = "source", required = false, description = "类型:String") }, outArgs = {
                @Parameter(caption = "处理字符串的MD5值", name = "result", required = false, description = "类型:String") }, out = {
                        @End(name = End.EndType.SUCCESS, caption = "执行成功") }, level = Level.PLATFORM)
public class GetStringMD5 implements ILogiclet {

	/** 日志对象 **/
	private static final Log logger = LogFactory.getLog(GetStringMD5.class);

	/**
	 * 逻辑类调用method
	 * 
	 * @param inArgMap
	 *            入口参数<String,Object>
	 * @param callback
	 *            处理结果回调
	 * @see cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet#call(java.util.Map,
	 *      cn.com.drabevia.ab.a5.runtime.realm.Callback)
	 */
	@Override
	public void call(final Map<String, Object> inArgMap, final Callback<ProcessResult> callback) {
		String source = null;
		try {
			// A value that is not a String throws ClassCastException here and is routed to the
			// error exit.
			source = (String) inArgMap.get("source");
		} catch (ClassCastException e) {
			// 发生类型转换错误, 走异常处理出口
			callback.handleException(e);
			return;
		}
		String result = null;
		// 打印日志
		logger.debug("待获取md5的字符串：[" + source + "]");
		try {
			// Naming UTF-8 makes the hashed bytes independent of the platform default charset.
			// This getBytes overload declares the checked UnsupportedEncodingException, which is
			// caught below.
			result = MD5Util.md5(source.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// 获取MD5失败, 走异常处理出口
			callback.handleException(e);
			return;
		}
		// 打印日志
		logger.debug("获取的md5字符串：[" + result + "]");
		final ProcessResult lr = new ProcessResult();
		final Map<String, Object> outArgMap = new HashMap<String, Object>();
		outArgMap.put("result", result);
		lr.setOutArgMap(outArgMap);
		lr.setEnd("success");
		callback.call(lr);
	}
}
