/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget;

import java.util.ArrayList;
import java.util.Arrays;

public class MindText extends Widget {
	public MindText(Container parent, int style) {
		super(parent, style);
	}

	public void setEditable(Boolean editable) {
		state.put("editable", editable);
	}

	public void setItems(String[] values) {
		state.put("items", new ArrayList<Object>(Arrays.asList(values)));
	}

	public void setPlaceholder(String placeholder) {
		state.put("placeholder", placeholder);
	}

	public void setRequisite(Boolean requisite) {
		state.put("requisite", requisite);
	}

	public void setShowCode(boolean isShowCode) {
		state.put("showCode", isShowCode);
	}

	public void setShowValue(boolean isShowValue) {
		state.put("showValue", isShowValue);
	}

	public void setName(String value) {
		state.put("name", value);
	}

	public void setText(String value) {
		state.put("text", value);
	}
}
