/*
 * Computes the MD5 digest of a byte array input and returns it as a lowercase hexadecimal string
 * under result. call fetches fileByteArray, passes it to the static getFileMD5String and reports
 * success with the string. A wrong-typed input or a missing MD5 provider is sent to
 * handleException instead. getFileMD5String is public and static, so it can be called without the
 * engine.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.md5;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * 获取字节数组的MD5值
 * <ol>
 * <li>入口参数:
 * <ol type="a">
 * <li>fileByteArray byte[] 非空 文件的byte[]数组</li>
 * </ol>
 * </li>
 * <li>出口参数:
 * <ol type="a">
 * <li>result String 非空 计算得到的MD5字符串</li>
 * </ol>
 * </li>
 * <li>处理类型:A5服务执行流程中</li>
 * </ol>
 *
 */
@Logiclet(caption = "获取字节数组MD5值", group = "编解码类组件/MD5处理类/获取字节数组MD5值", name = "GetFileByteArrMD5String", inArgs = {
        @Parameter(caption = "文件的byte[]数组", name = "fileByteArray", required = false, description = "类型:byte[]，通过交易获取到的byte数组") }, outArgs = {
                @Parameter(caption = "计算得到的MD5字符串", name = "result", required = false, description = "类型:String") }, out = {
                        @End(name = End.EndType.SUCCESS, caption = "执行成功") }, level = Level.PLATFORM)
public class GetFileByteArrMD5String implements ILogiclet {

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
		byte[] fileByteArray = null;
		String result = null;
		try {
			// Casting a value that is not a byte[] throws ClassCastException, which is caught
			// below; a null value casts without error.
			fileByteArray = (byte[]) inArgMap.get("fileByteArray");
		} catch (ClassCastException e) {
			callback.handleException(e);
			return;
		}

		//计算MD5
		try {
			result = getFileMD5String(fileByteArray);
		} catch (NoSuchAlgorithmException e) {
			callback.handleException(e);
			return;
		}
		final ProcessResult lr = new ProcessResult();
		final Map<String, Object> outArgMap = new HashMap<String, Object>();
		outArgMap.put("result", result);
		lr.setOutArgMap(outArgMap);
		//走成功出口
		lr.setEnd("success");
		callback.call(lr);
	}

	/**
	 * 获取fileByteArray的MD5
	 * 
	 * @param fileByteArray
	 *            byte[] 文件byte数组
	 * @return String 处理后的字符串
	 * @throws NoSuchAlgorithmException
	 *             算法异常
	 */
	public static String getFileMD5String(final byte[] fileByteArray) throws NoSuchAlgorithmException {

		// getInstance throws NoSuchAlgorithmException if no MD5 provider is present, and call
		// routes that exception to the callback.
		final MessageDigest md = MessageDigest.getInstance("MD5");
		md.update(fileByteArray);
		final byte[] b = md.digest();
		final char[] hexChar = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
		// An MD5 digest is 16 bytes, so the string is 32 characters, which matches this capacity
		// of b.length * 2.
		final StringBuilder sb = new StringBuilder(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			// Each byte becomes two hex digits, high nibble first. Masking before the shift
			// removes the sign extension of negative bytes. For example, 0xA5 is -91 and is
			// promoted to 0xFFFFFFA5; masking gives 0xA0 and shifting gives 10, which is 'a'. Then
			// & 0x0f gives 5, so the byte becomes "a5".
			sb.append(hexChar[(b[i] & 0xf0) >>> 4]);
			sb.append(hexChar[b[i] & 0x0f]);
		}
		return sb.toString();
	}
}
