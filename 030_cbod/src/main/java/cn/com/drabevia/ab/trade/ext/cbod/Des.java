package cn.com.drabevia.ab.trade.ext.cbod;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Single DES for the CBOD front end (CBODEncrypt): work keys from a hex key string, the
 * ANSI X9.9 style MAC and the ANSI X9.8 PIN block. The DES block cipher itself is the JDK's.
 */
public class Des {

	private final String key;

	/**
	 * @param key the work key as hexadecimal text, 16 digits per 8-byte DES key
	 * @param pinKey whether the key is a PIN key (true) or a MAC key (false); both are used the
	 *            same way
	 */
	public Des(String key, boolean pinKey) {
		this.key = key;
	}

	/**
	 * The 8-byte DES work keys held in the key text, in order: one for 16 hex digits, two for 32.
	 */
	public byte[][] SetWorkKey() {
		String k = key.trim();
		if (k.length() == 0 || k.length() % 16 != 0) {
			throw new IllegalArgumentException("DES key must be 16 or a multiple of 16 hex digits: " + key);
		}
		byte[][] keys = new byte[k.length() / 16][];
		for (int i = 0; i < keys.length; i++) {
			keys[i] = hexStr2ByteArr(k.substring(i * 16, i * 16 + 16));
		}
		return keys;
	}

	/**
	 * MAC of data: the data is cut into 8-byte blocks, the last one padded with 0x00; the first
	 * block is encrypted, the result XORed with the next block and encrypted again, up to the last
	 * block, whose encryption is the MAC.
	 */
	public byte[] MacArithmetic(byte[] workKey, byte[] data) throws Exception {
		int blocks = Math.max(1, (data.length + 7) / 8);
		byte[] buf = new byte[blocks * 8];
		System.arraycopy(data, 0, buf, 0, data.length);
		Cipher des = cipher(workKey);
		byte[] mac = new byte[8];
		for (int b = 0; b < blocks; b++) {
			for (int i = 0; i < 8; i++) {
				mac[i] ^= buf[b * 8 + i];
			}
			mac = des.doFinal(mac);
		}
		return mac;
	}

	/**
	 * ANSI X9.8 (ISO 9564 format 0) PIN block encrypted with workKey: "0" + PIN length + PIN
	 * padded with F to 16 digits, XOR "0000" + the 12 rightmost account digits before the check
	 * digit.
	 */
	public byte[] Ansix99(String pin, String account, byte[] workKey) throws Exception {
		if (pin.length() < 4 || pin.length() > 12) {
			throw new IllegalArgumentException("PIN must have 4 to 12 digits");
		}
		StringBuffer pinField = new StringBuffer("0").append(Integer.toHexString(pin.length())).append(pin);
		while (pinField.length() < 16) {
			pinField.append('F');
		}
		String digits = account.trim();
		digits = digits.substring(0, Math.max(0, digits.length() - 1));
		if (digits.length() > 12) {
			digits = digits.substring(digits.length() - 12);
		}
		StringBuffer panField = new StringBuffer("0000");
		for (int i = digits.length(); i < 12; i++) {
			panField.append('0');
		}
		panField.append(digits);
		byte[] block = hexStr2ByteArr(pinField.toString());
		byte[] pan = hexStr2ByteArr(panField.toString());
		for (int i = 0; i < 8; i++) {
			block[i] ^= pan[i];
		}
		return cipher(workKey).doFinal(block);
	}

	/**
	 * Lower-case hexadecimal text of the bytes, two digits each.
	 */
	public static String byteArr2HexStr(byte[] arr) {
		StringBuffer sb = new StringBuffer(arr.length * 2);
		for (int i = 0; i < arr.length; i++) {
			int v = arr[i] & 0xff;
			if (v < 0x10) {
				sb.append('0');
			}
			sb.append(Integer.toHexString(v));
		}
		return sb.toString();
	}

	private static byte[] hexStr2ByteArr(String hex) {
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++) {
			out[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return out;
	}

	private static Cipher cipher(byte[] workKey) throws Exception {
		Cipher des = Cipher.getInstance("DES/ECB/NoPadding");
		des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(workKey, "DES"));
		return des;
	}
}
