package cn.com.drabevia.ab.product.bec.encrypt.tools;

import java.io.ByteArrayOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * Triple DES (DESede, ECB) with a key of 48 hex digits (24 bytes). Text is taken as GBK bytes and
 * padded with zero bytes to a multiple of 8; the result is upper-case hex. Decrypt returns the
 * text with that padding left in (the callers strip the characters 0 to 8).
 */
public class Encryption {

	private static final String CHARSET = "GBK";

	public static String encrypt(String data, String key) throws Exception {
		byte[] plain = data.getBytes(CHARSET);
		int length = (plain.length + 7) / 8 * 8;
		byte[] padded = new byte[length];
		System.arraycopy(plain, 0, padded, 0, plain.length);
		return toHex(cipher(Cipher.ENCRYPT_MODE, key).doFinal(padded));
	}

	public static String decrypt(String data, String key) throws Exception {
		return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(fromHex(data.trim())), CHARSET);
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		if (key == null) {
			throw new IllegalArgumentException("no key");
		}
		byte[] keyBytes = fromHex(key.trim());
		if (keyBytes.length != 24) {
			throw new IllegalArgumentException("the key must have 48 hex digits");
		}
		Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
		cipher.init(mode, SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(keyBytes)));
		return cipher;
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)));
			sb.append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
		}
		return sb.toString();
	}

	private static byte[] fromHex(String hex) {
		if (hex.length() % 2 != 0) {
			throw new IllegalArgumentException("odd number of hex digits");
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream(hex.length() / 2);
		for (int i = 0; i < hex.length(); i += 2) {
			int hi = Character.digit(hex.charAt(i), 16);
			int lo = Character.digit(hex.charAt(i + 1), 16);
			if (hi < 0 || lo < 0) {
				throw new IllegalArgumentException("not a hex digit at " + i);
			}
			out.write(hi << 4 | lo);
		}
		return out.toByteArray();
	}
}
