/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget;

import java.util.ArrayList;
import java.util.Arrays;

public class ExpandableText extends Widget {
	public ExpandableText(Container parent, int style) {
		super(parent, style);
	}

	public void addItem(String value) {
		state.append("item", value);
	}

	public void setItems(String[] values) {
		state.put("items", new ArrayList<Object>(Arrays.asList(values)));
	}

	public void setMaxItemNumEachPage(String value) {
		state.put("maxItemNumEachPage", value);
	}

	public void setOrderType(String orderType) {
		state.put("orderType", orderType);
	}

	public void setPlaceholder(String placeholder) {
		state.put("placeholder", placeholder);
	}

	public void setName(String value) {
		state.put("name", value);
	}

	public void setText(String value) {
		state.put("text", value);
	}
}
