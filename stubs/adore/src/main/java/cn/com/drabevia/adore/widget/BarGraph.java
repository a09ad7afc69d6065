/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget;

import java.util.List;

public class BarGraph extends Widget {
	public BarGraph(Container parent, int style) {
		super(parent, style);
	}

	public void addData(List<List<String>> datas) {
		state.appendAll("data", datas);
	}

	public void clear() {
		state.clearLists();
	}

	public void clearData() {
		state.list("data").clear();
	}
}
