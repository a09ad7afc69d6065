package cn.com.drabevia.ab.a5.runtime.data;

import java.util.LinkedHashMap;
import java.util.Map;

/** The error of a session: code, message and the ways offered to handle it (caption to path). */
public class SessionErrorInfo {

	private String errorCode;
	private String errorMsg;
	private Map<String, String> errorHandleWay = new LinkedHashMap<String, String>();

	public SessionErrorInfo() {
	}

	public SessionErrorInfo(String errorCode, String errorMsg) {
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public Map<String, String> getErrorHandleWay() {
		return errorHandleWay;
	}

	public void setErrorHandleWay(Map<String, String> errorHandleWay) {
		this.errorHandleWay = errorHandleWay;
	}
}
