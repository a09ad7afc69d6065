package cn.com.drabevia.ab.a5.runtime.lfc;

import java.util.HashMap;
import java.util.Map;

/** A logic flow node that calls a cloud service definition (csd) over HTTP. */
public class CSDComponentElement extends ComponentElement {

	private Map<String, String> header = new HashMap<String, String>();
	private String method;
	private String style;
	private String urlPattern;
	private String csdUrl;
	private Map<String, Object> requestBody;

	public Map<String, String> getHeader() {
		return header;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getUrlPattern() {
		return urlPattern;
	}

	public void setUrlPattern(String urlPattern) {
		this.urlPattern = urlPattern;
	}

	public String getCsdUrl() {
		return csdUrl;
	}

	public void setCsdUrl(String csdUrl) {
		this.csdUrl = csdUrl;
	}

	public Map<String, Object> getRequestBody() {
		return requestBody;
	}

	public void setRequestBody(Map<String, Object> requestBody) {
		this.requestBody = requestBody;
	}
}
