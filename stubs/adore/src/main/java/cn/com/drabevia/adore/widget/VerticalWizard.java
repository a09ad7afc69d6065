/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget;

import java.util.List;

public class VerticalWizard extends Widget {
	public VerticalWizard(Container parent, int style) {
		super(parent, style);
	}

	public void setCurrentIndex(int selectedIndex) {
		state.put("currentIndex", selectedIndex);
	}

	public void setTextList(List<String> titles, int selectedIndex) {
		state.put("titles", titles);
		state.put("selectedIndex", selectedIndex);
	}
}
