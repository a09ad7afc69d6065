package cn.com.drabevia.ab.trade.ext.cbod;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

class CBODEncryptTest {

	private static final String KEY = "0123456789ABCDEF";

	private static byte[] des(int mode, String transformation, byte[] data) throws Exception {
		Cipher c = Cipher.getInstance(transformation);
		SecretKeySpec k = new SecretKeySpec(new byte[] {0x01, 0x23, 0x45, 0x67, (byte) 0x89, (byte) 0xAB, (byte) 0xCD, (byte) 0xEF}, "DES");
		if (transformation.contains("CBC")) {
			c.init(mode, k, new IvParameterSpec(new byte[8]));
		} else {
			c.init(mode, k);
		}
		return c.doFinal(data);
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02X", x));
		}
		return sb.toString();
	}

	@Test
	void macIsTheLastCbcBlockOfThePrintableZeroPaddedMessage() throws Exception {
		// FIPS 81 example: DES("Now is t") under 0123456789ABCDEF.
		assertEquals("3FA40E8A984D4815", CBODEncrypt.MACDATA("Now is t", KEY));

		String text = "Now is the time for all of us";
		byte[] padded = new byte[32];
		System.arraycopy(text.getBytes(StandardCharsets.US_ASCII), 0, padded, 0, text.length());
		byte[] cbc = des(Cipher.ENCRYPT_MODE, "DES/CBC/NoPadding", padded);
		String expected = hex(java.util.Arrays.copyOfRange(cbc, 24, 32));
		assertEquals(expected, CBODEncrypt.MACDATA(text, KEY));

		// Bytes outside 0x20..0x7E are left out of the MAC, and CBODMAC stops at the given length.
		byte[] withControls = ("\u0001Now is the time\u0002 for all of us" + "IGNORED").getBytes(StandardCharsets.US_ASCII);
		assertEquals(expected, CBODEncrypt.MACDATA(java.util.Arrays.copyOf(withControls, withControls.length - 7), KEY));
		assertEquals(expected, CBODEncrypt.CBODMAC(withControls, KEY, withControls.length - 7));
	}

	@Test
	void pinBlockIsAnsiX98Format0EncryptedWithThePinKey() throws Exception {
		// PIN 1234, account 4111111111111111: 041234FFFFFFFFFF xor 0000111111111111.
		String enc = CBODEncrypt.ENPINDATA("4111111111111111", KEY, "1234");
		assertEquals(16, enc.length());
		byte[] encBytes = new byte[8];
		for (int i = 0; i < 8; i++) {
			encBytes[i] = (byte) Integer.parseInt(enc.substring(i * 2, i * 2 + 2), 16);
		}
		assertEquals("041225EEEEEEEEEE", hex(des(Cipher.DECRYPT_MODE, "DES/ECB/NoPadding", encBytes)));
	}
}
