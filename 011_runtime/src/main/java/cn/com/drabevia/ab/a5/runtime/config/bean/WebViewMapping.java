package cn.com.drabevia.ab.a5.runtime.config.bean;

/** One view controller mapping: a URL path answered by the named view. */
public class WebViewMapping {

	private String urlPath;

	private String viewName;

	public String getUrlPath() {
		return urlPath;
	}

	public String getViewName() {
		return viewName;
	}
}
