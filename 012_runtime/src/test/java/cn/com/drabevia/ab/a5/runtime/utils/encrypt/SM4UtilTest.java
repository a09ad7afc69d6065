package cn.com.drabevia.ab.a5.runtime.utils.encrypt;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** SM4Util against the example of GB/T 32907 and with padding, in ECB and CBC. */
class SM4UtilTest {

	private static final byte[] KEY = Util.hexToByte("0123456789ABCDEFFEDCBA9876543210");

	@Test
	void standardExampleWithoutPadding() throws IOException {
		byte[] cipher = SM4Util.encryptDataEcb(KEY, KEY, false);
		assertEquals("681EDF34D206965E86B3E94F536E4246", Util.byteToHex(cipher));
		assertArrayEquals(KEY, SM4Util.decryptDataEcb(cipher, KEY, false));
	}

	@Test
	void paddedTextRoundTripsInEcbAndCbc() throws IOException {
		byte[] plain = "转账 100.00 元".getBytes(StandardCharsets.UTF_8);
		byte[] ecb = SM4Util.encryptDataEcb(plain, KEY, true);
		assertEquals(0, ecb.length % 16);
		assertArrayEquals(plain, SM4Util.decryptDataEcb(ecb, KEY, true));

		byte[] iv = Util.hexToByte("000102030405060708090A0B0C0D0E0F");
		byte[] cbc = SM4Util.encryptDataCbc(plain, KEY, iv, true);
		assertArrayEquals(plain, SM4Util.decryptDataCbc(cbc, KEY, iv, true));
	}

	@Test
	void wrongKeyLengthIsRefused() {
		assertThrows(IOException.class, () -> SM4Util.encryptDataEcb(new byte[16], new byte[8], true));
	}
}
