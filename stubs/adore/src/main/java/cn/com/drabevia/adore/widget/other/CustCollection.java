/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget.other;

import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;

import java.util.List;

public class CustCollection extends Widget {
	public CustCollection(Container parent, int style) {
		super(parent, style);
	}

	public String getSelectItem() {
		return (String) state.get("selectItem");
	}

	public void initCollection() {
		state.put("initCollection", true);
	}

	public void setContents(List<String> items) {
		state.put("contents", items);
	}
}
