/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget;

public class Spinner extends Widget {
	public Spinner(Container parent, int style) {
		super(parent, style);
	}

	public String getText() {
		return state.get("text", "");
	}

	public void setAfterLabel(String afterLabel) {
		state.put("afterLabel", afterLabel);
	}

	public void setBeforeLabel(String beforeLabel) {
		state.put("beforeLabel", beforeLabel);
	}

	public void setClearable(Boolean isClearable) {
		state.put("clearable", isClearable);
	}

	public void setMaxValue(Integer value) {
		state.put("maxValue", value);
	}

	public void setMinValue(Integer value) {
		state.put("minValue", value);
	}

	public void setStep(int step) {
		state.put("step", step);
	}

	public void setText(String text) {
		state.put("text", text);
	}

	public void setWidth(String contentWidth) {
		state.put("width", contentWidth);
	}
}
