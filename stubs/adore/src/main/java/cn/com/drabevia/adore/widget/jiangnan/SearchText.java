/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget.jiangnan;

import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;

import java.util.List;

public class SearchText extends Widget {
	public SearchText(Container parent, int style) {
		super(parent, style);
	}

	public void clearSearchItems() {
		state.clearLists();
	}

	public void setSearchItems(List<String> searchItems) {
		state.put("searchItems", searchItems);
	}

	public void setText(String text) {
		state.put("text", text);
	}
}
