/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget;

public class Group extends Container {
	public Group(Container parent, int style) {
		super(parent, style);
	}

	public void fold() {
		state.put("fold", true);
	}

	public boolean getFold() {
		return state.flag("fold", false);
	}

	public String getText() {
		return state.get("text", "");
	}

	public void setScrollable(boolean flag) {
		state.put("scrollable", flag);
	}

	public void setText(String text) {
		state.put("text", text);
	}

	public void unfold() {
		state.put("fold", false);
	}
}
