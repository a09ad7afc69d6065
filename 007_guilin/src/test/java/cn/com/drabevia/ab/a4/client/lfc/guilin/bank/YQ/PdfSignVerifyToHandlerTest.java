package cn.com.drabevia.ab.a4.client.lfc.guilin.bank.YQ;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import cn.com.drabevia.ab.a4.client.gui.adore.AdoreClient;
import cn.com.drabevia.ab.a4.client.gui.adore.AdoreClientTest;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.IExceptionHandler;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;
import cn.com.infosec.netsign.agent.NetSignAgent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdfwriter.compress.CompressParameters;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.SignatureInterface;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.Test;

/**
 * The signature check command on a PDF signed here (PDFBox, a self-signed certificate of
 * BouncyCastle's), in the client's platform: the agent's configuration is read from the client's
 * configuration area. The signed PDF verifies with its signer; the same PDF with one byte changed
 * does not.
 */
class PdfSignVerifyToHandlerTest {

	private static JSONObject verify(byte[] pdf) throws Exception {
		File file = Files.createTempFile("signed", ".pdf").toFile();
		file.deleteOnExit();
		Files.write(file.toPath(), pdf);
		Command command = new Command();
		command.setName("PdfSignVerifyToHandler");
		command.parameter("pdfPath", file.getAbsolutePath()).parameter("FilePath", "/netsign.properties");
		final CommandResult[] result = new CommandResult[1];
		final Throwable[] error = new Throwable[1];
		new PdfSignVerifyToHandler().handleCommand(command, new Callback<CommandResult>(new IExceptionHandler() {
			@Override
			public void handleException(Throwable throwable) {
				error[0] = throwable;
			}
		}) {
			@Override
			public void call(CommandResult r) {
				result[0] = r;
			}
		});
		assertNull(error[0]);
		assertEquals("success", result[0].getOutput());
		return JSON.parseObject((String) result[0].getMore().get("result"));
	}

	@Test
	void signedPdfVerifiesAndOneChangedByteBreaksIt() throws Exception {
		// the client's configuration area, which ships the agent's netsign.properties
		AdoreClientTest.app();
		AdoreClient.startPlatform();

		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		final KeyPair keys = generator.generateKeyPair();
		X500Name name = new X500Name("CN=Teller 7,O=Branch");
		Date now = new Date();
		final ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate());
		final X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
				BigInteger.valueOf(255), now, new Date(now.getTime() + 86400000L), name, keys.getPublic()).build(signer));

		PDDocument blank = new PDDocument();
		blank.addPage(new PDPage());
		blank.getDocumentInformation().setTitle("Statement 1");
		ByteArrayOutputStream unsigned = new ByteArrayOutputStream();
		blank.save(unsigned, CompressParameters.NO_COMPRESSION);
		blank.close();
		PDDocument document = Loader.loadPDF(unsigned.toByteArray());
		PDSignature signature = new PDSignature();
		signature.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
		signature.setSubFilter(PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED);
		signature.setSignDate(Calendar.getInstance());
		document.addSignature(signature, new SignatureInterface() {
			@Override
			public byte[] sign(InputStream content) throws IOException {
				try {
					CMSSignedDataGenerator cms = new CMSSignedDataGenerator();
					cms.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
							.build(signer, cert));
					cms.addCertificates(new JcaCertStore(Collections.singletonList(cert)));
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					byte[] b = new byte[8192];
					for (int n; (n = content.read(b)) > 0;) {
						bytes.write(b, 0, n);
					}
					return cms.generate(new CMSProcessableByteArray(bytes.toByteArray()), false).getEncoded();
				} catch (Exception e) {
					throw new IOException(e);
				}
			}
		});
		ByteArrayOutputStream signed = new ByteArrayOutputStream();
		document.saveIncremental(signed);
		document.close();
		byte[] pdf = signed.toByteArray();

		JSONObject verified = verify(pdf);
		assertEquals("1", verified.getString("errorCode"));
		JSONArray results = JSON.parseArray(verified.getString("signResults"));
		assertEquals(1, results.size());
		JSONObject result = results.getJSONObject(0);
		assertEquals("1", result.getString("errorCode"));
		assertEquals("CN=Teller 7,O=Branch", result.getString("subject"));
		assertEquals("ff", result.getString("sn"));
		assertNotNull(result.getString("B64cert"));

		String text = new String(pdf, StandardCharsets.ISO_8859_1);
		pdf[text.indexOf("Statement 1") + "Statement ".length()] = '2';
		JSONObject changed = verify(pdf);
		assertEquals(NetSignAgent.BAD_SIGNATURE, changed.getString("errorCode"));
		assertNull(changed.get("signResults"));
	}
}
