/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget;

public class CheckButton extends Widget {
	public CheckButton(Container parent, int style) {
		super(parent, style);
	}

	public String getName() {
		return state.get("name", "");
	}

	public void setChecked(Boolean checked) {
		state.put("checked", checked);
	}

	public void setName(String value) {
		state.put("name", value);
	}
}
