/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget;

import java.util.ArrayList;
import java.util.Arrays;

public class Select extends Widget {
	public Select(Container parent, int style) {
		super(parent, style);
	}

	public String getItem(int index) {
		return (String) state.list("items").get(index);
	}

	public String[] getItems() {
		return state.list("items").toArray(new String[0]);
	}

	public String getText() {
		return state.get("text", "");
	}

	public void setEditable(Boolean e) {
		state.put("editable", e);
	}

	public void setFuzzyQuery(boolean fuzzyQuery) {
		state.put("fuzzyQuery", fuzzyQuery);
	}

	public void setHighLight(Boolean isHighLight) {
		state.put("highLight", isHighLight);
	}

	public void setIcon(String icon) {
		state.put("icon", icon);
	}

	public void setIsPaging(Boolean isPaging) {
		state.put("isPaging", isPaging);
	}

	public void setItems(String[] items) {
		state.put("items", new ArrayList<Object>(Arrays.asList(items)));
	}

	public void setMaxShowItems(int maxShowItems) {
		state.put("maxShowItems", maxShowItems);
	}

	public void setNameVisible(Boolean nameVisible) {
		state.put("nameVisible", nameVisible);
	}

	public void setOldValue(String oldValue) {
		state.put("oldValue", oldValue);
	}

	public void setPlaceholder(String placeholder) {
		state.put("placeholder", placeholder);
	}

	public void setRequisite(Boolean requisite) {
		state.put("requisite", requisite);
	}

	public void setText(String content) {
		state.put("text", content);
	}

	public void setName(String value) {
		state.put("name", value);
	}
}
