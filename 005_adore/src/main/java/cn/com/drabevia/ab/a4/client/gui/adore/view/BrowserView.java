package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.InternationizeUtils;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.resource.ResourceClientUtil;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.IFrame;
import cn.com.drabevia.adore.widget.Widget;

import com.alibaba.fastjson.JSONObject;

import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BrowserView extends AbstractView {

	/**
	 * Created in the constructor and returned by getControl; every other method acts on this
	 * widget.
	 */
	private IFrame frame;

	/**
	 * Read by parseParameters only when setUrl builds a relative address; null or empty means no
	 * query string is added.
	 */
	private Map<String, String> parameter;

	private static final Log logger = LogFactory.getLog(BrowserView.class);

	/**
	 * The model's "HighDpi" value is applied only when it is a Boolean, so a missing or
	 * differently typed value leaves the frame's own setting in place.
	 */
	public BrowserView(IController controller, Container parent, int style) {
		this.frame = new IFrame(parent, style);

		Object highDpi = controller.getModel().getValue("HighDpi");
		if (highDpi instanceof Boolean)
			this.frame.setHighDpi((Boolean) highDpi);
		frame.setDescription(controller.getId());
	}
	
	private String getUrlPrefix() throws URISyntaxException{
		return ResourceClientUtil.getUrlPrefix("httpServer");
	}

	@Override
	public void refresh(String key) {
		super.refresh(key);
		// Other keys are handled only by the superclass refresh.
		if ("Internationalization".equals(key)) {
			this.frame.setURL(InternationizeUtils.getTranslateResourcePath(this.frame.getSrcPath()));
		}
	}
	
	@MethodInfo(caption = "设置browser的URL", returnCaption = "返回值类型为void")
	public void setUrl(@ArgsInfo(name = "url", caption = "网址") String url) throws URISyntaxException {
		// A null or blank address is ignored, so the currently loaded page stays.
		if(url == null || url.trim().length() == 0) {
			return;
		}
		String tempUrl = url.trim();
		if(tempUrl.startsWith("file://") || tempUrl.startsWith("http://") || tempUrl.startsWith("https://")) {
			this.frame.setURL(tempUrl);
		}
		else {
			String paramStr = parseParameters();
			logger.info("urlPrefix:" + getUrlPrefix() + ",url:" + url + ",paramStr:" + paramStr);
			// For url "page.html" with parameters {a=1}, the frame loads the prefix followed by
			// "page.html?a=1".
			this.frame.setURL(getUrlPrefix() + url + paramStr);
		}
	}

	@MethodInfo(caption = "设置browser的URL和请求参数", returnCaption = "返回值类型为void")
	public void setUrlAndPara(
			@ArgsInfo(name = "url", caption = "网页地址") String url,
			@ArgsInfo(name = "parameters", caption = "设置参数,参数格式为Map<String,String>,key和value都不能带&=?") Map<String, String> parameters)
					throws URISyntaxException {
		setParameters(parameters);
		setUrl(url);
	}

	/**
	 * Builds "?k=v&k=v" in the map's iteration order with keys and values appended as given, so
	 * they must not contain &, = or ?, as the argument caption says; null or empty map yields "".
	 */
	private String parseParameters() {
		if (parameter == null || parameter.isEmpty()) {
			return "";
		} else {
			StringBuilder sbStr = new StringBuilder("?");
			for (Iterator<Map.Entry<String, String>> it = parameter.entrySet().iterator(); it.hasNext();) {
				Map.Entry<String, String> entry = it.next();
				sbStr.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
			}
			// Every entry appends a trailing "&", so for {a=1, b=2} the text "?a=1&b=2&" is cut to
			// "?a=1&b=2".
			if (sbStr.toString().endsWith("&")) {
				sbStr.setLength(sbStr.length() - 1);
			}
			return sbStr.toString();
		}
	}

	@MethodInfo(caption = "设置browser的请求参数", returnCaption = "返回值类型为void")
	public void setParameters(
			@ArgsInfo(name = "parameters", caption = "设置参数,参数格式为Map<String,String>,key和value都不能带&=?") Map<String, String> parameters) {
		// Stores the map itself; it affects only later setUrl calls, not the page already loaded.
		this.parameter = parameters;
	}

	@Override
	public Container getContentPane() {
		return null;
	}

	@Override
	public Widget getControl() {
		return this.frame;
	}

	@MethodInfo(caption = "获取浏览器发出的事件值", returnCaption = "返回值类型为String")
	public String getStatus() {
		// Reads whatever the model holds under "browserEventValue"; the value must be a String or
		// null for the cast to succeed.
		return (String) this.getModel().getValue("browserEventValue");
	}

	@MethodInfo(caption = "设置是否是高分辨率", returnCaption = "返回值类型为void")
	public void setDpi(@ArgsInfo(name = "highDpi", caption = "true:高分辨率;false：低分辨率") boolean highDpi) {
		this.frame.setHighDpi(highDpi);
	}

	@MethodInfo(caption = "执行js脚本", returnCaption = "返回值类型为void")
	public void execute(@ArgsInfo(name = "script", caption = "执行脚本") String script) {
		this.frame.execute(script);
	}

	@MethodInfo(caption = "执行退出脚本(目前该方法空实现)", returnCaption = "返回值类型为void")
	public void setExitScript(@ArgsInfo(name = "exitScript", caption = "退出脚本") String exitScript) {
	}

	@MethodInfo(caption = "响应自定义HTML的request请求", returnCaption = "返回值类型为void")
	public void response(@ArgsInfo(name = "reqeustId", caption = "请求id") String requestId,
			@ArgsInfo(name = "requestText", caption = "响应报文") String responseText) {
		this.frame.response(requestId, responseText);
	}

	@MethodInfo(caption = "获取html组件的缓存属性", returnCaption = "返回值类型为String")
	public String getCachedAttribute(@ArgsInfo(name = "id", caption = "html组件id") String id,
			@ArgsInfo(name = "key", caption = "html组件的属性key") String key) {
		// Returns "" rather than null both when the element id has no cached attributes and when
		// the key is absent.
		JSONObject json = this.frame.getCachedAttributes(id);
		if (json == null) {
			return "";
		}
		String result = json.getString(key);
		return result == null ? "" : result;
	}

}
