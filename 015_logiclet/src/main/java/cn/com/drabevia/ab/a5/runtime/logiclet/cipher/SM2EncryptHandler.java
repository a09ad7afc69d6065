/*
 * Performs SM2 public-key encryption or private-key decryption of text for the process engine.
 * call reads source, key, mode and the optional encryptType, and requires the first three to be
 * non-empty. It then decodes the hex key, checks its byte length for the chosen mode and calls the
 * matching SM2Util method. Encryption takes plain text and returns hex; decryption takes hex and
 * returns text. Check failures and exceptions thrown inside the try block go to
 * callback.handleException, and only a finished run reaches callback.call.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.cipher;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Editor;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.logiclet.constants.StringConstants;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.utils.encrypt.SM2Util;
import cn.com.drabevia.ab.a5.runtime.utils.encrypt.Util;

import java.util.HashMap;
import java.util.Map;

@Logiclet(name = "SM2EncryptHandler", caption = "SM2处理类(加解密)", group = "编解码类组件/国密SM处理类/SM2处理类(加解密)", inArgs = {
		@Parameter(name = "source", caption = "传入的源字符串(加密模式为普通字符串，解密模式为16进制字符串)", description = "类型:String", required = false),
@Parameter(caption = "SM2密钥(公钥是长度为2+128的16进制字符串，私钥是长度为64的16进制字符串)", description = "类型:String，密钥", required = false, name = "key"),
@Parameter(caption = "SM2工作方式", description = "类型:String，可选\"encrypt\"和\"decrypt\"，其中encrypt为加密标志；decrypt为解密标志", required = false, name = "mode", editor = Editor.COMBO, editorArgs = "encrypt,decrypt"),
@Parameter(caption = "加密模式", required = false, name = "encryptType", editor = Editor.COMBO, editorArgs = "c1c2c3,c1c3c2")
 }, outArgs = { @Parameter(name = "output", caption = "加密解密后的值", description = "类型:String", required = false) }, level = Level.PLATFORM, out = {
		@End(caption = "完成", name = cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End.EndType.SUCCESS) })
public class SM2EncryptHandler implements ILogiclet {

    @Override
    public void call(final Map<String, Object> inArgMap, final Callback<ProcessResult> callback) {

        String source = (String) inArgMap.get("source");
		String key = (String) inArgMap.get("key");
        String mode = (String) inArgMap.get("mode");

		// No return follows this branch; the else block is what keeps empty input from also
		// reaching callback.call.
		if (StringConstants.isEmpty(source) || StringConstants.isEmpty(mode) || StringConstants.isEmpty(key)) {
            callback.handleException(new NullPointerException("输入参数为空"));
        }
        else {
			// encryptType is optional: null, or any value other than the exact lowercase c1c3c2,
			// selects the default SM2Util.encrypt or decrypt call.
			String encryptType = (String) inArgMap.get("encryptType");
            Map<String, Object> outMap = new HashMap<String, Object>();
            try {
                // mode is compared ignoring case, so ENCRYPT or Decrypt are accepted.
                if ("encrypt".equalsIgnoreCase(mode)) {
					// getBytes uses the platform default charset, and the decrypt branch rebuilds
					// text with new String under the same default. Text therefore round-trips only
					// when both sides share that charset.
					byte[] srcBuff = source.getBytes();
					byte[] keyBuff = Util.hexToByte(key);
					// Encryption needs the public key: 130 hex digits, two per byte, decode to 65
					// bytes. Any other length is rejected before SM2Util is called.
					if (keyBuff.length != 65)
					{
						callback.handleException(new RuntimeException("输入参数[key]不规范,在加密模式下,不是长度为2+128的16进制字符串"));
						return;
					}
					if (encryptType != null && encryptType.equals("c1c3c2"))
					{
						outMap.put("output", Util.byteToHex(SM2Util.encryptByC1c3c2(keyBuff,
								srcBuff)));
					}
					else
					{
						outMap.put("output", Util.byteToHex(SM2Util.encrypt(keyBuff,
								srcBuff)));
					}
                }
                else if ("decrypt".equalsIgnoreCase(mode)) {
					byte[] srcBuff = Util.hexToByte(source);
					byte[] keyBuff = Util.hexToByte(key);
					// Decryption needs the private key: 64 hex digits give 32 bytes and 66 give
					// 33; any other length is rejected.
					if (keyBuff.length != 32 && keyBuff.length != 33)
					{
						callback.handleException(new RuntimeException("输入参数[key]不规范,在解密模式下,不是长度为64或66的16进制字符串"));
						return;
					}
					if (encryptType != null && encryptType.equals("c1c3c2")) {
						outMap.put("output",
								new String(SM2Util.decryptByC1c3c2(keyBuff,
										srcBuff)));
					} else {
						outMap.put("output", new String(SM2Util.decrypt(keyBuff,
								srcBuff)));
					}
                }
                else {
                    callback.handleException(new RuntimeException("加解密标志不正确，加密为encrypt,解密为decrypt！"));
                    return;
                }
            }
            catch (Exception e) {
                callback.handleException(e);
                return;
            }
            // The end is set here with setEnd, not through the constructor the cache steps use;
            // outMap carries the single output value.
            ProcessResult lr = new ProcessResult();
            lr.setOutArgMap(outMap);
            lr.setEnd("success");
            callback.call(lr);
        }
    }

}
