/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget;

public class SafeInputField extends Widget {
	public SafeInputField(Container parent, int style) {
		super(parent, style);
	}

	public String getText() {
		return state.get("text", "");
	}

	public void setKeyboardTypeChangeable(Boolean canChange) {
		state.put("keyboardTypeChangeable", canChange);
	}

	public void setMaxCharNumber(Integer length) {
		state.put("maxCharNumber", length);
	}

	public void setPasswordEnable(Boolean passwordEnable) {
		state.put("passwordEnable", passwordEnable);
	}

	public void setText(String text) {
		state.put("text", text);
	}

	public void setTextToJS(String text) {
		state.put("textToJS", text);
	}
}
