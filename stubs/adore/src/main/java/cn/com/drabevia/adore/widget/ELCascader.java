/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget;

public class ELCascader extends Widget {
	public ELCascader(Container parent, int style) {
		super(parent, style);
	}

	public String[] getCurrentValue() {
		return state.list("currentValue").toArray(new String[0]);
	}

	public void setOptions(String options) {
		state.put("options", options);
	}
}
