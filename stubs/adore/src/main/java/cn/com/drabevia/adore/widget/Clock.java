/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget;

public class Clock extends Widget {
	public Clock(Container parent, int style) {
		super(parent, style);
	}

	public void resetTime(String time) {
		state.put("resetTime", time);
	}

	public void setAlignment(int number) {
		state.put("alignment", number);
	}

	public void setFontSize(Integer size) {
		state.put("fontSize", size);
	}

	public void setFormat(String showFormat) {
		state.put("format", showFormat);
	}

	public void setLocale(String locale) {
		state.put("locale", locale);
	}
}
