/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget.other;

import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;

public class CardPassword extends Widget {
	public CardPassword(Container parent, int style) {
		super(parent, style);
	}

	public void setKeyboardOutOfOrder(boolean outOfOrder) {
		state.put("keyboardOutOfOrder", outOfOrder);
	}
}
