package cn.com.drabevia.ab.a5.runtime.service.entity;

/** What a request tells about its caller: the ABS session id passed on in X-ABS-SessionId. */
public class RequestInfo {

	private String sessionId;

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
}
