/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget.table;

/** Told when a check-all in a column header sets every cell of the column to check. */
public interface RefreshCheckColumnListener {
	void refreshCheckColumn(int colIndex, String check);
}
