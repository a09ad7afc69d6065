/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.layout;

/** Children fill the container; margins by side. */
public class FillLayout extends Layout {
	private final int[] margins = new int[4];

	/** side: 0 left, 1 top, 2 right, 3 bottom. */
	public void setMargin(int side, int margin) {
		margins[side] = margin;
	}
}
