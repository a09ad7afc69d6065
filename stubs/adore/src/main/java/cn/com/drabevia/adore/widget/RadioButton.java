/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget;

public class RadioButton extends Widget {
	public RadioButton(Container parent, int style) {
		super(parent, style);
	}

	public String getName() {
		return state.get("name", "");
	}

	public void resetRadioButtonState() {
		state.put("checked", false);
	}

	public void setChecked(Boolean flag) {
		state.put("checked", flag);
	}

	public void setGroupName(String value) {
		state.put("groupName", value);
	}

	public void setIconPath(String iconPath) {
		state.put("iconPath", iconPath);
	}

	public void setName(String text) {
		state.put("name", text);
	}
}
