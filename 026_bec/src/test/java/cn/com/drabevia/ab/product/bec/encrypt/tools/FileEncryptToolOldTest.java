package cn.com.drabevia.ab.product.bec.encrypt.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A text file encrypted and decrypted again with a key of 48 hex digits.
 */
class FileEncryptToolOldTest {

	private static final String KEY = "0123456789ABCDEFFEDCBA987654321089ABCDEF01234567";

	@Test
	void textThatNeedsNoPaddingComesBackWhole(@TempDir Path dir) throws Exception {
		Path plain = dir.resolve("plain.txt");
		Path encrypted = dir.resolve("plain.enc");
		Path decrypted = dir.resolve("plain.dec");
		// 16 bytes: a multiple of 8, so no filler follows the last "11"
		Files.write(plain, "amount,1234.5611".getBytes(StandardCharsets.US_ASCII));

		FileEncryptToolOld.fileEncrypt(plain.toString(), encrypted.toString(), KEY);
		FileEncryptToolOld.fileDecrypt(encrypted.toString(), decrypted.toString(), KEY);

		assertEquals("amount,1234.5611", new String(Files.readAllBytes(decrypted), StandardCharsets.US_ASCII));
	}

	@Test
	void missingSourceLeavesTheEncryptedFile(@TempDir Path dir) throws Exception {
		Path encrypted = dir.resolve("plain.enc");
		Files.write(encrypted, "0123456789ABCDEF".getBytes(StandardCharsets.US_ASCII));

		FileEncryptToolOld.fileEncrypt(dir.resolve("missing.txt").toString(), encrypted.toString(), KEY);

		assertEquals("0123456789ABCDEF", new String(Files.readAllBytes(encrypted), StandardCharsets.US_ASCII));
	}
}
