/*
 * Holds a single AcceptEncoding string for a request.
 */
package cn.com.drabevia.ab.a5.runtime.csd;

public class RequestHeader {
	private String AcceptEncoding;

	public String getAcceptEncoding() {
		return AcceptEncoding;
	}

	public void setAcceptEncoding(String acceptEncoding) {
		AcceptEncoding = acceptEncoding;
	}
}
