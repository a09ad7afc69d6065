/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget.other;

import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;

/**
 * A signature pad: its data is the signature image (a data URL). The user's confirm is a
 * selection event (40) and cancel a close event (49); an event's "data" parameter is the drawn
 * signature.
 */
public class Signature extends Widget {
	public Signature(Container parent, int style) {
		super(parent, style);
	}

	@Override
	public String getData() {
		Object drawn = state.get("data");
		return drawn != null ? (String) drawn : (String) super.getData();
	}

	@Override
	public void setData(Object data) {
		state.remove("data");
		super.setData(data);
	}

	public void show() {
		setVisible(true);
	}
}
