/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget;

import java.util.Arrays;

public class AdoreIFrame extends Container {
	public AdoreIFrame(Container parent, int style) {
		super(parent, style);
	}

	public void asyncExecJs(String script) {
		state.append("scripts", script);
	}

	public void embed2Integration(String value1, String value2, String value3) {
		state.put("embed2Integration", Arrays.asList(value1, value2, value3));
	}
}
