/*
 * Key names for source and output values, for digest and Base64 arguments and for encryption mode,
 * key and type, together with the literal values accepted for some of those keys.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.constants;

public class CodecConstants {
    //common
    public static final String SOURCE = "source";
    public static final String OUTPUT = "output";

    //计算摘要算法
    public static final String ALG_TYPE = "algType";
    /**
     * The values expected under ALG_TYPE; ALG_TYPE itself is only the key name.
     */
    public static final String ALG_TYPE_MD5 = "MD5";
    public static final String ALG_TYPE_SHA1 = "SHA1";
    public static final String BASE64_DATA = "base64Data";
    public static final String BASE64_STRING = "base64String";

    //加解密
    public static final String MODE = "mode";
    /**
     * The values expected under MODE.
     */
    public static final String MODE_ENCRYPT = "encrypt";
    public static final String MODE_DECRYPT = "decrypt";
    public static final String KEY = "key";
    public static final String CRYPT_KEY = "CHANGEME";
    public static final String ENCRYPT_TYPE = "encryptType";
}
