/*
 * Performs SM4 encryption or decryption of an ordinary string for the logiclet engine, with the
 * direction chosen by the mode argument. call checks source and mode, sends the work to encrypt or
 * decrypt, and reports one of two outcomes through the callback: a success result whose output
 * holds the text, or an exception. Both helpers shape the key the same way and use a shared
 * class-level key when the caller gives none. Text from encrypt is therefore readable by decrypt
 * only with the same key.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.cipher;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Editor;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.config.ApplicationContextProvider;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.logiclet.constants.StringConstants;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.utils.Base64Util;
import cn.com.drabevia.ab.a5.runtime.utils.DesTool;
import cn.com.drabevia.ab.a5.runtime.utils.encrypt.SM4Util;

import java.io.IOException;
import java.text.Normalizer;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Logiclet(
        caption = "SM4处理类(普通字符串)",
        group = "编解码类组件/国密SM处理类/SM4处理类(普通字符串)",
        name = "SM4EncryptHandler",
        level = Level.PLATFORM,
        inArgs = {
                @Parameter(caption = "传入的源字符串", name = "source",required = false, description = "类型:String"),
                @Parameter(caption = "SM4密钥", name = "key", required = false,description = "类型:String，密钥"),
                @Parameter(
                        caption = "SM4工作方式",
                        name = "mode",
                        editor = Editor.COMBO,
                        editorArgs = "encrypt,decrypt",
                       required = false,
                        description = "类型:String，可选\"encrypt\"和\"decrypt\"，其中encrypt为加密标志；decrypt为解密标志"
                )
        },
        outArgs = {
                @Parameter(caption = "加密解密后的值",name = "output",required = false,description = "类型:String")
        },
        out = {
                @End(
                        name = End.EndType.SUCCESS, caption = "完成"
                )
        }
)
public class SM4EncryptHandler implements ILogiclet {
    // Read once, when the class is first initialised, from the environment property
    // codecconstants.crypt-key, with a built-in default. The application context must already
    // exist at that moment, and later changes to the property are not seen. The value goes through
    // DesTool.desDiscryptPlus before use, and only when the caller supplies no key.
    private static String crypt_key = ApplicationContextProvider.getApplicationContext().getEnvironment().getProperty("codecconstants.crypt-key","CRYPT_KEY_PLACEHOLDER");

    @Override
    public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback)
    {
        String source = (String)inArgMap.get("source");
        String key = (String)inArgMap.get("key");
        String mode = (String)inArgMap.get("mode");

        // Key is not checked here because an empty key selects the fallback key. An empty source
        // or mode goes to the else branch and ends with a NullPointerException passed to the
        // callback.
        if (!StringConstants.isEmpty(source) && !StringConstants.isEmpty(mode)) {
            Map<String,Object> outMap = new HashMap<String, Object>();
            try {
                // Mode is matched ignoring case, so "Encrypt" and "DECRYPT" are accepted too.
                if("encrypt".equalsIgnoreCase(mode)){
                    outMap.put("output",encrypt(source,key));
                } else if("decrypt".equalsIgnoreCase(mode)){
                    outMap.put("output",decrypt(source,key));
                } else{
                    // An unknown mode ends the call without a result, and the return stops
                    // callback.call from also running.
                    callback.handleException(new RuntimeException("加解密标志不正确，加密为encrypt,解密为decrypt！"));
                    return;
                }
            } catch (IOException e) {
                callback.handleException(e);
                return;
            }
            ProcessResult lr = new ProcessResult();
            lr.setOutArgMap(outMap);
            lr.setEnd("success");
            callback.call(lr);
        } else {
            callback.handleException(new NullPointerException("输入参数为空"));
        }
    }

    private static String encrypt(String plainText, String key) throws IOException {
        if (StringConstants.isEmpty(key)) {
            key = DesTool.desDiscryptPlus(crypt_key);
        }
        // The key bytes are cut or zero-padded to exactly 16. A 5-byte key such as "abcde" fills
        // bytes 0–4 and leaves 11 zero bytes, while a 20-byte key keeps only its first 16.
        byte[] tmpBuf = key.getBytes();
        byte[] keyBytes = new byte[16];
        System.arraycopy(tmpBuf, 0, keyBytes, 0, (tmpBuf.length < 16) ? tmpBuf.length : 16);
        byte[] encrypted = SM4Util.encryptDataEcb(plainText.getBytes(), keyBytes, true);
        // The ciphertext comes back as Base64 text. If that text is not blank, it is
        // NFKC-normalised and every whitespace run, tab, carriage return and line feed is
        // stripped, so the output is one unbroken line.
        String cipherText = new String(Base64Util.encodeBase64(encrypted));
        if (cipherText.trim().length() > 0) {
            cipherText = Normalizer.normalize(cipherText, Normalizer.Form.NFKC);
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(cipherText);
            cipherText = m.replaceAll("");
        }

        return cipherText;
    }

    private static String decrypt(String cipherText, String key) throws IOException {
        if (StringConstants.isEmpty(key)) {
            key = DesTool.desDiscryptPlus(crypt_key);
        }
        byte[] tmpBuf = key.getBytes();
        byte[] keyBytes = new byte[16];
        System.arraycopy(tmpBuf, 0, keyBytes, 0, (tmpBuf.length < 16) ? tmpBuf.length : 16);
        // Reverses encrypt: the Base64 text is decoded to bytes and decrypted with the same
        // 16-byte key and flag. The result becomes a String in the platform default charset,
        // matching the plain getBytes() used when encrypting.
        byte[] encrypted = Base64Util.decodeBase64(cipherText.getBytes());
        return new String(SM4Util.decryptDataEcb(encrypted, keyBytes, true));
    }
}
