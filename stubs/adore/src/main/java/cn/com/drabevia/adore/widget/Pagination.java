/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget;

import cn.com.drabevia.adore.widget.interfaces.IPagination;

import java.util.List;

public class Pagination extends Widget implements IPagination {
	public Pagination(Container parent, int style) {
		super(parent, style);
	}

	public String getCurrentPageSign() {
		return (String) state.get("currentPageSign");
	}

	public Integer getLength() {
		return (Integer) state.get("length");
	}

	public Integer getMaxPageBlockNumber() {
		return (Integer) state.get("maxPageBlockNumber");
	}

	public Integer getSelectedIndex() {
		return (Integer) state.get("selectedIndex");
	}

	public Widget getWidget() {
		return this;
	}

	public void setDataNumber(Integer value) {
		state.put("dataNumber", value);
	}

	public void setFontSize(Integer value) {
		state.put("fontSize", value);
	}

	public void setLength(Integer value) {
		state.put("length", value);
	}

	public void setMaxPageBlockNumber(Integer value) {
		state.put("maxPageBlockNumber", value);
	}

	/** Shows or hides the named page nodes: attributes[i] ("true"/"false") for pageName[i]. */
	public void setNodeDisplay(List<String> pageName, List<String> attributes) {
		for (int i = 0; i < pageName.size() && i < attributes.size(); i++) {
			state.put("nodeDisplay:" + pageName.get(i), attributes.get(i));
		}
	}

	/** Enables or disables the named page nodes: attributes[i] ("true"/"false") for pageName[i]. */
	public void setNodeEnabled(List<String> pageName, List<String> attributes) {
		for (int i = 0; i < pageName.size() && i < attributes.size(); i++) {
			state.put("nodeEnabled:" + pageName.get(i), attributes.get(i));
		}
	}

	/** Selects a page: the current page sign is its number. */
	public void setSelectedIndex(Integer value) {
		state.put("selectedIndex", value);
		state.put("currentPageSign", String.valueOf(value));
	}
}
