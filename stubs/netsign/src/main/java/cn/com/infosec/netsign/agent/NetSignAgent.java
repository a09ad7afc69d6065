/*
 * Stand-in for the NetSign signing SDK's cn.com.infosec.netsign.agent.NetSignAgent (the SDK and
 * its signing server are not to be had). initialize reads the agent's configuration file as the
 * SDK does; pdfVerify does the signing server's work here: it checks each signature of the PDF
 * (PDFBox finds the signature fields and the bytes they sign, BouncyCastle checks the CMS signature
 * over them) and answers one PDFVerifyResult a signature, or the SDK's ServerProcessException for a
 * PDF with no signature or with one that does not verify.
 */
package cn.com.infosec.netsign.agent;

import cn.com.infosec.netsign.agent.exception.NetSignAgentException;
import cn.com.infosec.netsign.agent.exception.ServerProcessException;
import cn.com.infosec.netsign.base.PDFParameters;
import cn.com.infosec.netsign.base.PDFVerifyResult;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Properties;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;

public class NetSignAgent {

	/** Error code of the stand-in: the configuration cannot be read, or no initialize yet. */
	public static final String NO_SERVER = "-100";

	/** Error code of the stand-in: the document is no PDF or holds no signature. */
	public static final String NOT_SIGNED = "-101";

	/** Error code of the stand-in: a signature does not verify, or the document changed after it. */
	public static final String BAD_SIGNATURE = "-102";

	private static Properties config;

	public static synchronized void initialize(String configFile) throws NetSignAgentException {
		Properties p = new Properties();
		InputStream in = null;
		try {
			in = new FileInputStream(configFile);
			p.load(in);
		} catch (IOException e) {
			throw new NetSignAgentException(NO_SERVER, "cannot read NetSign configuration " + configFile + ": " + e.getMessage());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
		config = p;
	}

	public static ArrayList pdfVerify(PDFParameters parameters, boolean withCert)
			throws NetSignAgentException, ServerProcessException {
		if (config == null) {
			throw new NetSignAgentException(NO_SERVER, "NetSignAgent is not initialized");
		}
		byte[] pdf = parameters.getPdf();
		ArrayList<PDFVerifyResult> results = new ArrayList<PDFVerifyResult>();
		PDDocument document;
		try {
			document = Loader.loadPDF(pdf);
		} catch (IOException e) {
			throw new ServerProcessException(NOT_SIGNED, "not a PDF: " + e.getMessage());
		}
		try {
			for (PDSignatureField field : document.getSignatureFields()) {
				PDSignature signature = field.getSignature();
				if (signature != null) {
					results.add(verify(field.getFullyQualifiedName(), signature, pdf, withCert));
				}
			}
		} catch (IOException e) {
			throw new ServerProcessException(BAD_SIGNATURE, "signature cannot be read: " + e.getMessage());
		} finally {
			try {
				document.close();
			} catch (IOException e) {
				// ignore
			}
		}
		if (results.isEmpty()) {
			throw new ServerProcessException(NOT_SIGNED, "the PDF holds no signature");
		}
		return results;
	}

	private static PDFVerifyResult verify(String fieldName, PDSignature signature, byte[] pdf, boolean withCert)
			throws IOException, ServerProcessException {
		int[] range = signature.getByteRange();
		// the signed bytes must reach the end of the file: nothing changed or added after signing
		if (range.length != 4 || range[2] + range[3] != pdf.length) {
			throw new ServerProcessException(BAD_SIGNATURE, fieldName + ": the document changed after it was signed");
		}
		try {
			CMSSignedData signed = new CMSSignedData(new CMSProcessableByteArray(signature.getSignedContent(pdf)),
					signature.getContents(pdf));
			SignerInformation signer = signed.getSignerInfos().getSigners().iterator().next();
			Collection<?> certificates = signed.getCertificates().getMatches(signer.getSID());
			X509CertificateHolder cert = (X509CertificateHolder) certificates.iterator().next();
			if (!signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert))) {
				throw new ServerProcessException(BAD_SIGNATURE, fieldName + ": the signature does not verify");
			}
			return new PDFVerifyResult(fieldName, 1, cert.getNotBefore().getTime() / 1000, cert.getNotAfter().getTime() / 1000,
					cert.getSubject().toString(), cert.getIssuer().toString(), cert.getSerialNumber(),
					withCert ? Base64.getEncoder().encodeToString(cert.getEncoded()) : null);
		} catch (ServerProcessException e) {
			throw e;
		} catch (Exception e) {
			throw new ServerProcessException(BAD_SIGNATURE, fieldName + ": the signature does not verify: " + e.getMessage());
		}
	}
}
