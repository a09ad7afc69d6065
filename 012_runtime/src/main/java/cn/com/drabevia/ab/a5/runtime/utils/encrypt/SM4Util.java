package cn.com.drabevia.ab.a5.runtime.utils.encrypt;

import cn.com.drabevia.ab.a5.runtime.utils.encrypt.algorithm.SM4;
import cn.com.drabevia.ab.a5.runtime.utils.encrypt.algorithm.SM4Context;

import java.io.IOException;

/**
 * SM4 加/解 密工具类
 *
 */
public class SM4Util {


    /**
     * SM4 加密
     *
     * @param data
     * @param secretKey
     * @param padding
     * @return 加密结果
     * @throws IOException
     */
    public static byte[] encryptDataEcb(byte[] data, byte[] secretKey, boolean padding) throws IOException {
        // A new context and SM4 instance per call, so concurrent calls share no cipher state.
        try {
            // 设置SM4运算所使用到的数据
            SM4Context ctx = new SM4Context();
            // The padding flag must match the one used for decryption, or the output cannot be
            // reversed.
            ctx.setPadding(padding);
            // 创建密钥（1 为加密模式）
            ctx.setMode(1);
            SM4 sm4 = new SM4();
            // Mode is set before the key schedule, which is built from this context.
            sm4.sm4SetkeyEnc(ctx, secretKey);
            // 加密运算
            return sm4.sm4CryptEcb(ctx, data);
        } catch (IOException e1) {
            // Keeps the cause and prefixes the message so callers can tell encrypt from decrypt
            // failures.
            throw new IOException("加密异常," + e1.getMessage(), e1);
        }
    }

    /**
     * SM4 解密
     *
     * @param encryptedData
     * @param secretKey
     * @param padding
     * @return 解密结果
     * @throws IOException
     */
    public static byte[] decryptDataEcb(byte[] encryptedData, byte[] secretKey, boolean padding) throws IOException {
        try {
            // 设置SM4运算所使用到的数据
            SM4Context ctx = new SM4Context();
            ctx.setPadding(padding);
            // 0 为解密模式
            ctx.setMode(0);

            SM4 sm4 = new SM4();
            // Uses the decryption key schedule, not the encryption one, on the same key bytes.
            sm4.sm4SetkeyDec(ctx, secretKey);
            return sm4.sm4CryptEcb(ctx, encryptedData);
        } catch (IOException e) {
            throw new IOException("解密异常," + e.getMessage(), e);
        }
    }
    
    /**
     * SM4 加密
     *
     * @param data
     * @param secretKey
     * @param iv
     * @param padding
     * @return 加密结果
     * @throws IOException
     */
    public static byte[] encryptDataCbc(byte[] data, byte[] secretKey,byte[] iv, boolean padding) throws IOException {
        try {
            // 设置SM4运算所使用到的数据
            SM4Context ctx = new SM4Context();
            ctx.setPadding(padding);
            // 创建密钥（1 为加密模式）
            ctx.setMode(1);
            SM4 sm4 = new SM4();
            sm4.sm4SetkeyEnc(ctx, secretKey);
            // 加密运算
            return sm4.sm4CryptCbc(ctx, iv, data);
        } catch (IOException e1) {
            throw new IOException("加密异常," + e1.getMessage(), e1);
        }
    }
    /**
     * SM4 解密
     *
     * @param encryptedData
     * @param secretKey
     * @param iv
     * @param padding
     * @return 解密结果
     * @throws IOException
     */
    public static byte[] decryptDataCbc(byte[] encryptedData, byte[] secretKey,byte[] iv, boolean padding) throws IOException {
        try {
            // 设置SM4运算所使用到的数据
            SM4Context ctx = new SM4Context();
            ctx.setPadding(padding);
            // 0 为解密模式
            ctx.setMode(0);

            SM4 sm4 = new SM4();
            sm4.sm4SetkeyDec(ctx, secretKey);
            // The IV and padding flag must equal those used in encryptDataCbc.
            return sm4.sm4CryptCbc(ctx, iv, encryptedData);
        } catch (IOException e) {
            throw new IOException("解密异常," + e.getMessage(), e);
        }
    }

}
