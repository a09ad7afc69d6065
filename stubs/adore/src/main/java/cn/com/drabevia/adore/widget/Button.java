/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget;

public class Button extends Widget {
	public Button(Container parent, int style) {
		super(parent, style);
	}

	public int getNumber() {
		return state.get("number", 0);
	}

	public String getText() {
		return state.get("text", "");
	}

	public void setBackgroundImage(String bgPath) {
		state.put("backgroundImage", bgPath);
	}

	public void setCountDownNumber(Integer number) {
		state.put("countDownNumber", number);
	}

	public void setIcon(String icon) {
		state.put("icon", icon);
	}

	public void setNumber(int number) {
		state.put("number", number);
	}

	public void setText(String value) {
		state.put("text", value);
	}

	public void setTooltipPosition(String tooltipPositon) {
		state.put("tooltipPosition", tooltipPositon);
	}

	public void twinkle(String imagePath) {
		state.put("twinkle", imagePath);
	}
}
