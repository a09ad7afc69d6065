/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget;

import java.util.List;

public class Wizard extends Widget {
	public Wizard(Container parent, int style) {
		super(parent, style);
	}

	public void setCurrentIndex(Integer currentIndex) {
		state.put("currentIndex", currentIndex);
	}

	public void setTextList(List<String> textList, Integer currentIndex) {
		state.put("textList", textList);
		state.put("currentIndex", currentIndex);
	}

	public void setUnreachableIndexList(List<Integer> unreachableIndexList) {
		state.put("unreachableIndexList", unreachableIndexList);
	}
}
