/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget;

public class CountDown extends Widget {
	public CountDown(Container parent, int style) {
		super(parent, style);
	}

	public void clear() {
		state.clearLists();
	}

	public void pause() {
		state.put("started", false);
	}

	public void setFormat(String format) {
		state.put("format", format);
	}

	public void setTextAlign(String align) {
		state.put("textAlign", align);
	}

	public void setTime(int time) {
		state.put("time", time);
	}

	public void setTimeReset(boolean flag) {
		state.put("timeReset", flag);
	}

	public void start() {
		state.put("started", true);
	}
}
