/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget.other;

import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;

import java.util.List;
import java.util.Map;

public class CustGroup extends Widget {
	public CustGroup(Container parent, int style) {
		super(parent, style);
	}

	public void addItem(Map<String,String> item) {
		state.append("item", item);
	}

	public void removeGroup(List<String> idList) {
		state.removeAllFrom("group", idList);
	}

	public void removeItem(String item) {
		state.removeFrom("item", item);
	}

	public void setSlideLeft(List<String> btnContent) {
		state.put("slideLeft", btnContent);
	}

	public void setaddGroup(List<Map<String,String>> groupContent) {
		state.put("addGroup", groupContent);
	}
}
