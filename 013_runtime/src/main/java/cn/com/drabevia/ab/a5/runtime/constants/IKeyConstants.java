/*
 * Key names and error codes for request encryption handling. Although the name starts with I, this
 * is a class, and its public static final strings are compile-time constants inlined into callers.
 */
package cn.com.drabevia.ab.a5.runtime.constants;

public class IKeyConstants {
    /**
     * 前置+请求秘钥名称的前缀
     */
    public static final String DECRYPTKEY_PREFIX = "decryptKey_";
    /**
     * 后置处理+请求秘钥类型
     */
    public static final String ABS_KEY_TYPE = "keyType";
    public static final String ABS_ASYMMETRIC_KEY = "ABS-ASYMMETRIC-KEY";//国密非对称秘钥类型
    public static final String AB_SYMMETRY_KEY = "symmetryKey";//国密对称秘钥类型
    public static final String VALIDATED_DATA_INTER_SERVICE = "V-D-I-S";//输出服务入参前置校验所有的入参数据
    /**
     * The error codes are strings rather than numbers, so callers must compare them with equals
     * rather than with numeric checks.
     */
    public static final String ERRCODE_MISSING_REQUEST_KEY = "501000";//前置未提供请求加密秘钥
    public static final String ERRCODE_DECRYPT = "501100";//数据解密失败
    public static final String ERRCODE_ENCRYPT = "501101";//数据加密失败
    public static final String ERRCODE_TOKEN_KEY = "501102";//生成通讯秘钥失败
    public static final String ERRCODE_MISSING_BODY_KEY = "501103";//请求未包含SessionKey
    public static final String ERRCODE_TOKEN_OVERDUE = "501104";//渠道token过期
}
