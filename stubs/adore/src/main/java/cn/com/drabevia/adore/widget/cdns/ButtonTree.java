/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget.cdns;

import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;

import java.util.List;

public class ButtonTree extends Widget {
	public ButtonTree(Container parent, int style) {
		super(parent, style);
	}

	public void clean() {
		state.clearLists();
	}

	public void hide() {
		setVisible(false);
	}

	public void inputData(List data) {
		state.put("inputData", data);
	}

	public void setButtonText(String text) {
		state.put("buttonText", text);
	}

	public void show() {
		setVisible(true);
	}
}
