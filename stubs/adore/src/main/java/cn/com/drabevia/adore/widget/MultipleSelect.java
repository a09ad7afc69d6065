/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget;

import java.util.ArrayList;
import java.util.Arrays;

public class MultipleSelect extends Widget {
	public MultipleSelect(Container parent, int style) {
		super(parent, style);
	}

	public String[] getItems() {
		return state.list("items").toArray(new String[0]);
	}

	public String getText() {
		return state.get("text", "");
	}

	public void setEditable(boolean flag) {
		state.put("editable", flag);
	}

	public void setItems(String[] items) {
		state.put("items", new ArrayList<Object>(Arrays.asList(items)));
	}

	public void setNameVisible(boolean nameVisible) {
		state.put("nameVisible", nameVisible);
	}

	public void setPlaceholder(String placeholder) {
		state.put("placeholder", placeholder);
	}

	public void setRequisite(Boolean requisite) {
		state.put("requisite", requisite);
	}

	public void setText(String text) {
		state.put("text", text);
	}

	public void setName(String value) {
		state.put("name", value);
	}
}
