/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget.slideSwitchTabFolder;

import cn.com.drabevia.adore.widget.Composite;
import cn.com.drabevia.adore.widget.Container;

public class MTabPage extends Composite {
	public MTabPage(Container parent, int style) {
		super(parent, style);
	}

	public void setLabel(String labelText) {
		state.put("label", labelText);
	}
}
