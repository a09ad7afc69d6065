/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget.slideSwitchTabFolder;

import cn.com.drabevia.adore.widget.Container;

public class MTabFolder extends Container {
	public MTabFolder(Container parent, int style) {
		super(parent, style);
	}

	public void switchToMTabPage(int number) {
		state.put("switchToMTabPage", number);
	}
}
