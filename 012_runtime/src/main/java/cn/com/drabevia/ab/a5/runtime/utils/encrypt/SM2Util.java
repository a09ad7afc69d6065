package cn.com.drabevia.ab.a5.runtime.utils.encrypt;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;

/**
 * SM2 public-key encryption (GB/T 32918.4) on the sm2p256v1 curve, worked by Bouncy Castle's
 * SM2Engine. Public keys are the 65-byte uncompressed point (04|x|y), private keys the 32-byte
 * scalar (a leading zero byte is allowed). The cipher text is C1|C2|C3, or C1|C3|C2 for the
 * ...ByC1c3c2 methods, with C1 an uncompressed point.
 */
public class SM2Util {

	private static final X9ECParameters CURVE = GMNamedCurves.getByName("sm2p256v1");
	private static final ECDomainParameters DOMAIN = new ECDomainParameters(CURVE.getCurve(), CURVE.getG(),
			CURVE.getN(), CURVE.getH());

	public static byte[] encrypt(byte[] publicKey, byte[] data) throws InvalidCipherTextException {
		return encrypt(publicKey, data, SM2Engine.Mode.C1C2C3);
	}

	public static byte[] encryptByC1c3c2(byte[] publicKey, byte[] data) throws InvalidCipherTextException {
		return encrypt(publicKey, data, SM2Engine.Mode.C1C3C2);
	}

	public static byte[] decrypt(byte[] privateKey, byte[] data) throws InvalidCipherTextException {
		return decrypt(privateKey, data, SM2Engine.Mode.C1C2C3);
	}

	public static byte[] decryptByC1c3c2(byte[] privateKey, byte[] data) throws InvalidCipherTextException {
		return decrypt(privateKey, data, SM2Engine.Mode.C1C3C2);
	}

	private static byte[] encrypt(byte[] publicKey, byte[] data, SM2Engine.Mode mode)
			throws InvalidCipherTextException {
		ECPublicKeyParameters key = new ECPublicKeyParameters(CURVE.getCurve().decodePoint(publicKey), DOMAIN);
		SM2Engine engine = new SM2Engine(mode);
		engine.init(true, new ParametersWithRandom(key, new SecureRandom()));
		return engine.processBlock(data, 0, data.length);
	}

	private static byte[] decrypt(byte[] privateKey, byte[] data, SM2Engine.Mode mode)
			throws InvalidCipherTextException {
		ECPrivateKeyParameters key = new ECPrivateKeyParameters(new BigInteger(1, privateKey), DOMAIN);
		SM2Engine engine = new SM2Engine(mode);
		engine.init(false, key);
		return engine.processBlock(data, 0, data.length);
	}
}
