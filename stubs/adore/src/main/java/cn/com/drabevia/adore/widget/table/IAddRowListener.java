/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget.table;

/** Told when the user asks for a new row. */
public interface IAddRowListener {
	void addRow();
}
