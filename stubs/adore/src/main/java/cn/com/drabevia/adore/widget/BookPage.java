/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget;

public class BookPage extends Composite {
	public BookPage(Container parent, int style) {
		super(parent, style);
	}
}
