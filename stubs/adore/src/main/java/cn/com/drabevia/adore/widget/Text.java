/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget;

import java.util.Arrays;

public class Text extends Widget {
	public Text(Container parent, int style) {
		super(parent, style);
	}

	public void enableVirtualKeyboard(String keyboardType, Boolean canChange, Boolean outOfOrder) {
		state.put("enableVirtualKeyboard", Arrays.asList(keyboardType, canChange, outOfOrder));
	}

	public String getText() {
		return state.get("text", "");
	}

	public void insert(String value) {
		state.put("text", getText() + value);
	}

	public boolean isEditable() {
		return state.flag("editable", true);
	}

	public void setAlignment(int number) {
		state.put("alignment", number);
	}

	public void setAutoHideName(Boolean isAutoHideName) {
		state.put("autoHideName", isAutoHideName);
	}

	public void setCapslockOn(Boolean isCapslockOn) {
		state.put("capslockOn", isCapslockOn);
	}

	public void setCopyable(Boolean copyable) {
		state.put("copyable", copyable);
	}

	public void setEditable(Boolean editable) {
		state.put("editable", editable);
	}

	public void setExpectation(String expectation) {
		state.put("expectation", expectation);
	}

	public void setHighLight(Boolean isHighLight) {
		state.put("highLight", isHighLight);
	}

	public void setIcon(String icon) {
		state.put("icon", icon);
	}

	public void setMaxLength(Integer maxLength) {
		state.put("maxLength", maxLength);
	}

	public void setMaxLengthIgnoreChinese(Integer maxLengthIgoreChinese) {
		state.put("maxLengthIgnoreChinese", maxLengthIgoreChinese);
	}

	public void setMinLength(int length) {
		state.put("minLength", length);
	}

	public void setNameVisible(Boolean nameVisible) {
		state.put("nameVisible", nameVisible);
	}

	public void setOldValue(String oldValue) {
		state.put("oldValue", oldValue);
	}

	public void setPanelID(String value) {
		state.put("panelID", value);
	}

	public void setPassword(boolean isPwd) {
		state.put("password", isPwd);
	}

	public void setPasswordShowLenght(Integer passwordShowLenght) {
		state.put("passwordShowLenght", passwordShowLenght);
	}

	public void setPicture(String value) {
		state.put("picture", value);
	}

	public void setPlaceholder(String placeholder) {
		state.put("placeholder", placeholder);
	}

	public void setRequisite(Boolean requisite) {
		state.put("requisite", requisite);
	}

	public void setShowSpanText() {
		state.put("setShowSpanText", true);
	}

	public void setText(String content) {
		state.put("text", content);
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
}
