package cn.com.drabevia.ab.a5.runtime.utils.encrypt.algorithm;

import java.io.IOException;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.DefaultBufferedBlockCipher;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * SM4 block cipher (GB/T 32907) in ECB and CBC mode, worked by Bouncy Castle's SM4Engine. With
 * padding on, PKCS#7 padding is added on encryption and removed on decryption; with it off the
 * data must be a whole number of 16-byte blocks.
 */
public class SM4 {

	private static final int KEY_LENGTH = 16;

	public void sm4SetkeyEnc(SM4Context ctx, byte[] key) throws IOException {
		setKey(ctx, key, 1);
	}

	public void sm4SetkeyDec(SM4Context ctx, byte[] key) throws IOException {
		setKey(ctx, key, 0);
	}

	public byte[] sm4CryptEcb(SM4Context ctx, byte[] input) throws IOException {
		return crypt(ctx, new SM4Engine(), new KeyParameter(ctx.key), input);
	}

	public byte[] sm4CryptCbc(SM4Context ctx, byte[] iv, byte[] input) throws IOException {
		if (iv == null || iv.length != KEY_LENGTH)
			throw new IOException("iv error!");
		return crypt(ctx, CBCBlockCipher.newInstance(new SM4Engine()),
				new ParametersWithIV(new KeyParameter(ctx.key), iv), input);
	}

	private void setKey(SM4Context ctx, byte[] key, int mode) throws IOException {
		if (ctx == null)
			throw new IOException("ctx is null!");
		if (key == null || key.length != KEY_LENGTH)
			throw new IOException("key error!");
		ctx.setMode(mode);
		ctx.key = key.clone();
	}

	private byte[] crypt(SM4Context ctx, org.bouncycastle.crypto.BlockCipher cipher,
			org.bouncycastle.crypto.CipherParameters params, byte[] input) throws IOException {
		if (input == null)
			throw new IOException("input is null!");
		BufferedBlockCipher buffered = ctx.isPadding() ? new PaddedBufferedBlockCipher(cipher, new PKCS7Padding())
				: new DefaultBufferedBlockCipher(cipher);
		buffered.init(ctx.getMode() == 1, params);
		byte[] out = new byte[buffered.getOutputSize(input.length)];
		try {
			int len = buffered.processBytes(input, 0, input.length, out, 0);
			len += buffered.doFinal(out, len);
			if (len == out.length)
				return out;
			byte[] result = new byte[len];
			System.arraycopy(out, 0, result, 0, len);
			return result;
		} catch (CryptoException | RuntimeException e) {
			throw new IOException(e.getMessage(), e);
		}
	}
}
