/*
 * Header-style key names and string error codes for token checks. ERRCODE_TOKEN_NOT_EXIST is three
 * characters long and the other codes are four, so the codes have no fixed length.
 */
package cn.com.drabevia.ab.a5.runtime.constants;

public interface ITokenConstants {
	String AB_RANDOM_NUMBER = "X-AB-RandomNumber";
	String AB_TOKEN = "X-AB-Token";
	String AB_VERIFYTIME = "X-AB-VerifyTime";
	String AB_VERIFYDATA = "X-AB-VerifyData";
	String AB_DEBUGDATA = "X-AB-DebugData";

	String AB_SECURITYPOLICY = "X-AB-SecurityPolicy";
	/**
	 * This is the same text as the part of AB_RANDOM_NUMBER that follows the X-AB- prefix.
	 */
	String randomNumber = "RandomNumber";

	/**
	 * 校验token时，从redis中未获取到数据<br/>
	 */
	String ERRCODE_TOKEN_NOT_EXIST = "401";
	/**
	 * 未开启redis开关<br/>
	 */
	String ERRCODE_ENABLED_REDIS = "4011";
	/**
	 * 未匹配到服务编码
	 */
	String ERRCODE_APPLY_CSD_PATH = "4012";
	/**
	 * 未配置响应秘钥
	 */
	String ERRCODE_MISSING_RESPONSE_KEY = "4013";
	/**
	 * 重复请求相同接口信息
	 */
	String ERRCODE_SAME_MSG = "4014";
	/**
	 * 时间戳误差
	 */
	String ERRCODE_TIME_ILLEGAL = "4015";
	/**
	 * token非法
	 */
	String ERRCODE_TOKEN_ILLEGAL = "4016";
}
