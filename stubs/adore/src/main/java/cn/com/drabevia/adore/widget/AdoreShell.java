/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget;

import java.util.Arrays;

public class AdoreShell extends Container {
	public AdoreShell(Container parent, int style) {
		super(parent, style);
	}

	public void setAbsoluteTop(String absoluteTop) {
		state.put("absoluteTop", absoluteTop);
	}

	public void setFullScreen(boolean flag) {
		state.put("fullScreen", flag);
	}

	public void setMaximized(boolean flag) {
		state.put("maximized", flag);
	}

	public void setMinimizeToOrigined() {
		state.put("setMinimizeToOrigined", true);
	}

	public void setMinimized(boolean flag) {
		state.put("minimized", flag);
	}

	public void setPosition(int position) {
		state.put("position", position);
	}

	public void setSize(int number1, int number2, int number3, int number4) {
		state.put("size", Arrays.asList(number1, number2, number3, number4));
	}

	public void setTitle(String value) {
		state.put("title", value);
	}

	public void show() {
		setVisible(true);
	}
}
