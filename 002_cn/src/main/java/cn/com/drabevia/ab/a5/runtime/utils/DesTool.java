package cn.com.drabevia.ab.a5.runtime.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES decryption of configured secrets (passwords, keys). A value is taken as the hex text of a
 * DES/ECB/PKCS5Padding cipher text under the key named by the system property
 * {@value #KEY_PROPERTY} (at least 8 bytes, UTF-8). A value that is not such a cipher text, or any
 * value while no key is set, is a plain secret and comes back as it is.
 */
public class DesTool {

	public static final String KEY_PROPERTY = "a5.des.key";

	public static String desDiscryptPlus(String text) {
		String key = System.getProperty(KEY_PROPERTY);
		if (text == null || text.isEmpty() || key == null || key.isEmpty())
			return text;
		byte[] cipherText = hexToBytes(text);
		if (cipherText == null || cipherText.length % 8 != 0)
			return text;
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
					.generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
			return new String(cipher.doFinal(cipherText), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			return text;
		}
	}

	private static byte[] hexToBytes(String hex) {
		if (hex.length() % 2 != 0)
			return null;
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++) {
			int hi = Character.digit(hex.charAt(2 * i), 16);
			int lo = Character.digit(hex.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0)
				return null;
			out[i] = (byte) ((hi << 4) | lo);
		}
		return out;
	}
}
