/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget.chart;

import cn.com.drabevia.adore.widget.Container;

import java.util.List;

public class LineChart extends EChart {
	public LineChart(Container parent, int style) {
		super(parent, style);
	}

	public void addEntriesWithCategory(List<Object> objects) {
		state.appendAll("entriesWithCategory", objects);
	}

	public void addEntriesWithoutCategory(List<Object> objects) {
		state.appendAll("entriesWithoutCategory", objects);
	}

	public void clearData() {
		state.clearLists();
	}

	public void redrawChart() {
		// drawing only: nothing to keep
	}

	public void setCategories(List<String> categories) {
		state.put("categories", categories);
	}

	public void switchShowMax(Boolean show) {
		state.put("switchShowMax", show);
	}

	public void switchShowMin(Boolean show) {
		state.put("switchShowMin", show);
	}

	public void switchStack(Boolean stack) {
		state.put("switchStack", stack);
	}
}
