package cn.com.drabevia.ab.a5.runtime.csp;

/** One published API of a cloud service: its definition path, method, style and URL pattern. */
public class CloudServiceAPI {

	private String serviceName;
	private String API;
	private String csdPath;
	private String method;
	private String requestStyle;
	private String urlPattern;
	private String csdContent;

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getAPI() {
		return API;
	}

	public void setAPI(String API) {
		this.API = API;
	}

	public String getCsdPath() {
		return csdPath;
	}

	public void setCsdPath(String csdPath) {
		this.csdPath = csdPath;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getRequestStyle() {
		return requestStyle;
	}

	public void setRequestStyle(String requestStyle) {
		this.requestStyle = requestStyle;
	}

	public String getUrlPattern() {
		return urlPattern;
	}

	public void setUrlPattern(String urlPattern) {
		this.urlPattern = urlPattern;
	}

	public void setCsdContent(String csdContent) {
		this.csdContent = csdContent;
	}
}
