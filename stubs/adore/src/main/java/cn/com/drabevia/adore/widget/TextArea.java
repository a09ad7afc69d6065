/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget;

public class TextArea extends Widget {
	public TextArea(Container parent, int style) {
		super(parent, style);
	}

	public int getLineNumber() {
		String text = state.get("text", "");
		return text.isEmpty() ? 0 : text.split("\n", -1).length;
	}

	public String getText() {
		return state.get("text", "");
	}

	public void setEditable(Boolean editable) {
		state.put("editable", editable);
	}

	public void setHeight(Integer textHeight) {
		state.put("height", textHeight);
	}

	public void setIcon(String icon) {
		state.put("icon", icon);
	}

	public void setMaxLength(Integer maxLength) {
		state.put("maxLength", maxLength);
	}

	public void setMaxLengthIgnoreChinese(int maxLengthIgoreChinese) {
		state.put("maxLengthIgnoreChinese", maxLengthIgoreChinese);
	}

	public void setName(String name) {
		state.put("name", name);
	}

	public void setNameVisible(Boolean nameVisible) {
		state.put("nameVisible", nameVisible);
	}

	public void setRequisite(Boolean requisite) {
		state.put("requisite", requisite);
	}

	public void setRows(Integer rows) {
		state.put("rows", rows);
	}

	public void setText(String text) {
		state.put("text", text);
	}

	public void setTopIndex(int topIndex) {
		state.put("topIndex", topIndex);
	}

	public void setWrap(Boolean wrap) {
		state.put("wrap", wrap);
	}
}
