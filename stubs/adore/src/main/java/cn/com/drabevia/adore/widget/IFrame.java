/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;

public class IFrame extends Widget {
	public IFrame(Container parent, int style) {
		super(parent, style);
	}

	public void errorResponse(String requestId, String value2) {
		state.put("errorResponse", Arrays.asList(requestId, value2));
	}

	public void execute(String value) {
		state.append("scripts", value);
	}

	public JSONObject getCachedAttributes(String id) {
		JSONObject cached = (JSONObject) state.get("cachedAttributes");
		return cached == null ? null : cached.getJSONObject(id);
	}

	public String getSrcPath() {
		return (String) state.get("url");
	}

	public void response(String requestId, String responseText) {
		state.put("response", Arrays.asList(requestId, responseText));
	}

	public void setHighDpi(Boolean highDpi) {
		state.put("highDpi", highDpi);
	}

	public void setURL(String tempUrl) {
		state.put("url", tempUrl);
	}
}
