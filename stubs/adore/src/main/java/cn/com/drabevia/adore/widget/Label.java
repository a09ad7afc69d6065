/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget;

public class Label extends Widget {
	public Label(Container parent, int style) {
		super(parent, style);
	}

	public String getText() {
		return state.get("text", "");
	}

	public void setAlignment(int number) {
		state.put("alignment", number);
	}

	public void setFontSize(Integer size) {
		state.put("fontSize", size);
	}

	public void setShowTitle() {
		state.put("setShowTitle", true);
	}

	public void setText(String text) {
		state.put("text", text);
	}
}
