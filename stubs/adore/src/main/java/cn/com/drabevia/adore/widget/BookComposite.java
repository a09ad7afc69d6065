/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget;

public class BookComposite extends Composite {
	public BookComposite(Container parent, int style) {
		super(parent, style);
	}

	public void selectByIndex(int index) {
		state.put("selectByIndex", index);
	}
}
