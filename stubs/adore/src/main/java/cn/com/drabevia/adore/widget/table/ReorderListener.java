/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget.table;

/** Told when rows were reordered: the old row positions in their new order. */
public interface ReorderListener {
	void handleReorder(int[] reorderIndexes);
}
