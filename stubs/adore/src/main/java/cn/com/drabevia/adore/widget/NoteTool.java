/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget;

import java.util.Arrays;
import java.util.Map;

public class NoteTool extends Widget {
	public NoteTool(Container parent, int style) {
		super(parent, style);
	}

	public void doFixedTimeTask(Map<String,String> contentMap, NoteTool note) {
		state.put("doFixedTimeTask", Arrays.asList(contentMap, note));
	}

	public void setCountDownInfo(Map<String,String> contentMap) {
		state.put("countDownInfo", contentMap);
	}

	public void show() {
		setVisible(true);
	}
}
