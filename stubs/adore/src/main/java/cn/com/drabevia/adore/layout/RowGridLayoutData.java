/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.layout;

/** A child's row, its sizes and offsets for small, middle and large screens, and whether it starts a new row. */
public class RowGridLayoutData extends LayoutData {
	private int row;
	private final int[] sizes;
	private final int[] offsets;
	private boolean newRow;

	public RowGridLayoutData(int row) {
		this(row, 12, 12, 12);
	}

	public RowGridLayoutData(int row, int smallSize, int midSize, int largeSize) {
		this(row, smallSize, midSize, largeSize, 0, 0, 0);
	}

	public RowGridLayoutData(int row, int smallSize, int midSize, int largeSize, int smallOffset, int midOffset, int largeOffset) {
		this.row = row;
		this.sizes = new int[] { smallSize, midSize, largeSize };
		this.offsets = new int[] { smallOffset, midOffset, largeOffset };
	}

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public void setNewRow(boolean newRow) {
		this.newRow = newRow;
	}
}
