/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget;

import java.util.Arrays;

public class IntegrationIFrame extends IFrame {
	public IntegrationIFrame(Container parent, int style) {
		super(parent, style);
	}

	public void execute(String script) {
		state.append("scripts", script);
	}

	public void response(String requestId, String responseText) {
		state.put("response", Arrays.asList(requestId, responseText));
	}

	public void setURL(String value) {
		state.put("url", value);
	}
}
