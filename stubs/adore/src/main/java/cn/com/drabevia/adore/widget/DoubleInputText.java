/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget;

import java.util.Arrays;

public class DoubleInputText extends Widget {
	public DoubleInputText(Container parent, int style) {
		super(parent, style);
	}

	public void enableVirtualKeyboard(String keyboardType, Boolean canChange, Boolean outOfOrder) {
		state.put("enableVirtualKeyboard", Arrays.asList(keyboardType, canChange, outOfOrder));
	}

	public String getFirstInputText() {
		return (String) state.get("firstInputText");
	}

	public String getText() {
		return state.get("text", "");
	}

	public boolean isFirstInput() {
		return state.flag("firstInput", false);
	}

	public void setAlignment(int number) {
		state.put("alignment", number);
	}

	public void setCopyable(Boolean copyable) {
		state.put("copyable", copyable);
	}

	public void setEditable(Boolean e) {
		state.put("editable", e);
	}

	public void setExpectation(String expectation) {
		state.put("expectation", expectation);
	}

	public void setFirstInput(boolean flag) {
		state.put("firstInput", flag);
	}

	public void setFirstInputText(String inputText) {
		state.put("firstInputText", inputText);
	}

	public void setIcon(String icon) {
		state.put("icon", icon);
	}

	public void setMaxLength(Integer maxLength) {
		state.put("maxLength", maxLength);
	}

	public void setNameVisible(Boolean nameVisible) {
		state.put("nameVisible", nameVisible);
	}

	public void setPanelID(String value) {
		state.put("panelID", value);
	}

	public void setPicture(String picture) {
		state.put("picture", picture);
	}

	public void setPlaceholder(String placeholder) {
		state.put("placeholder", placeholder);
	}

	public void setRequisite(Boolean requisite) {
		state.put("requisite", requisite);
	}

	public void setTooltipChineseNumber() {
		state.put("setTooltipChineseNumber", true);
	}

	public void setTooltipSplitText() {
		state.put("setTooltipSplitText", true);
	}

	public void showDigitOnRight(boolean isShow) {
		state.put("showDigitOnRight", isShow);
	}

	public void setName(String value) {
		state.put("name", value);
	}

	public void setText(String value) {
		state.put("text", value);
	}
}
