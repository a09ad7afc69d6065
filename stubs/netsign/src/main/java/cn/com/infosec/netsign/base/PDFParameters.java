/*
 * Stand-in for the NetSign signing SDK's cn.com.infosec.netsign.base.PDFParameters
 * (the SDK is not served anywhere): the PDF document handed to a verification.
 */
package cn.com.infosec.netsign.base;

public class PDFParameters {

	private byte[] pdf;

	public byte[] getPdf() {
		return pdf;
	}

	public void setPdf(byte[] pdf) {
		this.pdf = pdf;
	}
}
