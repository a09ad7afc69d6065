/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.layout;

/** Children in rows of a grid; margins by side. */
public class RowGridLayout extends Layout {
	private final int columns;
	private final int[] margins = new int[4];

	public RowGridLayout() {
		this(12);
	}

	public RowGridLayout(int columns) {
		this.columns = columns;
	}

	/** side: 0 left, 1 top, 2 right, 3 bottom. */
	public void setMargin(int side, int margin) {
		margins[side] = margin;
	}
}
