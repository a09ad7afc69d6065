package cn.com.drabevia.ab.a5.runtime.config.bean;

/** One view controller mapping: a URL path answered by the named view. */
public class WebViewMapping {

	private String urlPath;

	private String viewName;

	public String getUrlPath() {
		return urlPath;
	}

	public void setUrlPath(String urlPath) {
		this.urlPath = urlPath;
	}

	public String getViewName() {
		return viewName;
	}

	public void setViewName(String viewName) {
		this.viewName = viewName;
	}
}
