/*
 * Rejects a request body that may have been altered by comparing an MD5 header sent by the client
 * with an MD5 of a random-number header followed by the body. Checking is skipped when disabled by
 * configuration, when the body is empty, or when the debug header equals the configured value.
 */
package cn.com.drabevia.ab.a5.runtime.data.validation;

import cn.com.drabevia.ab.a5.runtime.constants.ITokenConstants;
import cn.com.drabevia.ab.a5.runtime.exception.DataValidateException;
import cn.com.drabevia.ab.a5.runtime.utils.CommonUtils;
import cn.com.drabevia.ab.a5.runtime.utils.MD5Util;

import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DataValidate implements ITokenConstants {

	@Autowired
	private DataValidateProperties properties;
	
	public void validate(HttpServletRequest request, String body, String jsonBody) {
		if (!properties.isEnabled() || CommonUtils.isEmpty(body)) {
			return;
		}
		String debugData = request.getHeader("X-AmebaCloud-DebugData");
		if (debugData != null) {
			// 调试数据与配置值一致时跳过校验
			if (debugData.equals(properties.getDebugValue())) {
				return;
			}
		}
		String random = request.getHeader("X-AmebaCloud-RandomNumber");
		String verifyData = request.getHeader("X-AmebaCloud-VerifyData");
		
		// Without this switch, no digest is checked at all.
		if (properties.isRandomMD5()) {
			String md5 = MD5Util.md5((random + body).getBytes(StandardCharsets.UTF_8));
			// Fails if either header is missing, or if the digest matches neither random+body nor,
			// when jsonBody is given, random+jsonBody. For example, random "7" and body "x" hash
			// the string "7x".
			if (random == null || verifyData == null || !verifyData.equals(md5) && (jsonBody == null
					|| !verifyData.equals(MD5Util.md5((random + jsonBody).getBytes(StandardCharsets.UTF_8))))) {
				// The message shows only the digest of the raw body, even when the jsonBody form
				// was also tried.
				String msg = String.format("body数据校验失败，可能被篡改，random值：%s，body值：%s，客户端上送md5值：%s，服务端计算md5值：%s",
						random, body, verifyData, md5);
				DataValidateException ex = new DataValidateException(msg);
				throw ex;
			}
		}
	}

}
