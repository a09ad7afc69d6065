/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget;

public class CalendarCombo extends Widget {
	public CalendarCombo(Container parent, int style) {
		super(parent, style);
	}

	public String getText() {
		return state.get("text", "");
	}

	public void setIcon(String icon) {
		state.put("icon", icon);
	}

	public void setName(String name) {
		state.put("name", name);
	}

	public void setNameVisible(Boolean nameVisible) {
		state.put("nameVisible", nameVisible);
	}

	public void setPattern(String pattern) {
		state.put("pattern", pattern);
	}

	public void setRequisite(Boolean requisite) {
		state.put("requisite", requisite);
	}

	public void setText(String text) {
		state.put("text", text);
	}
}
