/*
 * Stand-in for the NetSign signing SDK's cn.com.infosec.netsign.base.PDFVerifyResult
 * (the SDK is not served anywhere): the outcome for one signature field, as the stand-in agent's
 * pdfVerify makes it (validity bounds of the signer's certificate in seconds).
 */
package cn.com.infosec.netsign.base;

import java.math.BigInteger;

public class PDFVerifyResult {

	private String fieldName;
	private int returnCode;
	private long notBefore;
	private long notAfter;
	private String subject;
	private String issuerSubject;
	private BigInteger sn;
	private String b64cert;

	public PDFVerifyResult(String fieldName, int returnCode, long notBefore, long notAfter, String subject,
			String issuerSubject, BigInteger sn, String b64cert) {
		this.fieldName = fieldName;
		this.returnCode = returnCode;
		this.notBefore = notBefore;
		this.notAfter = notAfter;
		this.subject = subject;
		this.issuerSubject = issuerSubject;
		this.sn = sn;
		this.b64cert = b64cert;
	}

	public String getFieldName() {
		return fieldName;
	}

	public int getReturnCode() {
		return returnCode;
	}

	public long getNotBefore() {
		return notBefore;
	}

	public long getNotAfter() {
		return notAfter;
	}

	public String getSubject() {
		return subject;
	}

	public String getIssuerSubject() {
		return issuerSubject;
	}

	public BigInteger getSn() {
		return sn;
	}

	public String getB64cert() {
		return b64cert;
	}
}
