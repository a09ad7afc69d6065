/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget;

public class Slider extends Widget {
	public Slider(Container parent, int style) {
		super(parent, style);
	}

	public void setRange(float min, float max) {
		state.put("min", min);
		state.put("max", max);
	}

	public void setStep(float step) {
		state.put("step", step);
	}

	public void setValue(float value) {
		state.put("value", value);
	}
}
