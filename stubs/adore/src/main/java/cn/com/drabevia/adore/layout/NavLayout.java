/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.layout;

/** Navigation layout with an orientation. */
public class NavLayout extends Layout {
	private final int orientation;

	public NavLayout(int orientation) {
		this.orientation = orientation;
	}
}
