/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget;

public class DateText extends Widget {
	public DateText(Container parent, int style) {
		super(parent, style);
	}

	public String getText() {
		return state.get("text", "");
	}

	public void openPickadate() {
		state.put("openPickadate", true);
	}

	public void setEditable(Boolean e) {
		state.put("editable", e);
	}

	public void setHighLight(Boolean isHighLight) {
		state.put("highLight", isHighLight);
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

	public void setOldValue(String oldValue) {
		state.put("oldValue", oldValue);
	}

	public void setPattern(String pattern) {
		state.put("pattern", pattern);
	}

	public void setPlaceholder(String placeholder) {
		state.put("placeholder", placeholder);
	}

	public void setRequisite(Boolean requisite) {
		state.put("requisite", requisite);
	}

	public void setText(String s) {
		state.put("text", s);
	}
}
