package cn.com.drabevia.ab.a5.runtime.logiclet;

import static cn.com.drabevia.ab.a5.runtime.logiclet.LogicletServer.end;
import static cn.com.drabevia.ab.a5.runtime.logiclet.LogicletServer.invoke;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.ab.a5.runtime.data.SharedDataModelManager;
import cn.com.drabevia.ab.a5.runtime.realm.DataModelRealm;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicReference;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Verify, codec/MD5 and SM2/SM4 cipher logiclets called by name on the started runtime. */
class VerifyCodecLogicletsTest {

	@BeforeAll
	static void start() throws Exception {
		LogicletServer.start();
	}

	@Test
	void verifyLogiclets() throws Throwable {
		assertEquals("11010519491231002x", invoke("IDComplete", "110105491231002").get("id18"));
		assertEquals("success", end("EmailCheck", "inEmail", "ab@example.com"));
		assertEquals("fail", end("EmailCheck", "inEmail", "not-an-email"));
		assertEquals("fail", end("CheckSimplePWD", "inPassword", "111111"));
		assertEquals("success", end("CheckSimplePWD", "inPassword", "739146"));
	}

	@Test
	void emailCheckAcceptsDottedLocalPartAndSubdomain() throws Throwable {
		assertEquals("success", end("EmailCheck", "inEmail", "first.last@mail.example-bank.com"));
	}

	@Test
	void codecAndMd5Logiclets() throws Throwable {
		assertEquals("aGk=", invoke("Base64Encode", (Object) "hi".getBytes(StandardCharsets.UTF_8)).get("base64String"));
		assertArrayEquals("hi".getBytes(StandardCharsets.UTF_8), (byte[]) invoke("Base64Decode", "aGk=").get("base64Data"));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", invoke("GetStringMD5", "abc").get("result"));
	}

	@Test
	void sm4AndSm2CipherLogiclets() throws Throwable {
		String sealed = (String) invoke("SM4EncryptHandler", "hello", "0123456789abcdef", "encrypt").get("output");
		assertNotEquals("hello", sealed);
		assertEquals("hello", invoke("SM4EncryptHandler", sealed, "0123456789abcdef", "decrypt").get("output"));

		X9ECParameters curve = GMNamedCurves.getByName("sm2p256v1");
		ECKeyPairGenerator generator = new ECKeyPairGenerator();
		generator.init(new ECKeyGenerationParameters(
				new ECDomainParameters(curve.getCurve(), curve.getG(), curve.getN(), curve.getH()), new SecureRandom()));
		AsymmetricCipherKeyPair pair = generator.generateKeyPair();
		String publicKey = Hex.toHexString(((ECPublicKeyParameters) pair.getPublic()).getQ().getEncoded(false));
		String privateKey = Hex.toHexString(BigIntegers.asUnsignedByteArray(32, ((ECPrivateKeyParameters) pair.getPrivate()).getD()));
		for (String type : new String[] { null, "c1c3c2" }) {
			String cipher = (String) invoke("SM2EncryptHandler", "transfer 100", publicKey, "encrypt", type).get("output");
			assertEquals("transfer 100", invoke("SM2EncryptHandler", cipher, privateKey, "decrypt", type).get("output"));
		}
		assertThrows(RuntimeException.class, () -> invoke("SM2EncryptHandler", "x", privateKey, "encrypt", null));
	}

	/** Shared data is exported and imported under the key of the setting codecconstants.share-data-key. */
	@Test
	void sharedDataTravelsUnderTheConfiguredKey() throws Throwable {
		Context session = Context.getBase().createChild("share-data");
		session.set(DataModelRealm.class, new DataModelRealm(session));
		session.set(SharedDataModelManager.class, new SharedDataModelManager(session));
		AtomicReference<Object> exported = new AtomicReference<Object>();
		AtomicReference<Object> imported = new AtomicReference<Object>();
		AtomicReference<Throwable> error = new AtomicReference<Throwable>();
		System.setProperty("codecconstants.share-data-key", "0123456789abcdef");
		try {
			Context.run(session, () -> {
				try {
					DataModel teller = session.get(SharedDataModelManager.class).assign("TellerInfo");
					teller.set("G_TELLER", "T01");
					exported.set(invoke("ExportShareData", "TellerInfo", "true").get("result"));
					teller.set("G_TELLER", "T02");
					invoke("ImportShareData", "TellerInfo", exported.get(), "true", "true");
					imported.set(teller.get("G_TELLER"));
				} catch (Throwable t) {
					error.set(t);
				}
			});
		} finally {
			System.clearProperty("codecconstants.share-data-key");
			session.dispose();
		}
		if (error.get() != null) {
			throw error.get();
		}
		assertEquals("{\"G_TELLER\":\"T01\"}", invoke("SM4EncryptHandler", exported.get(), "0123456789abcdef", "decrypt").get("output"));
		assertEquals("T01", imported.get());
	}
}
