/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget.chart;

import cn.com.drabevia.adore.widget.Container;

import java.util.List;

public class RadarChart extends EChart {
	public RadarChart(Container parent, int style) {
		super(parent, style);
	}

	public void addEntriesWithIndicatorInfo(List<List<String>> objectLists) {
		state.appendAll("entriesWithIndicatorInfo", objectLists);
	}

	public void addEntriesWithoutIndicatorInfo(List<List<String>> objectLists) {
		state.appendAll("entriesWithoutIndicatorInfo", objectLists);
	}

	public void clearData() {
		state.clearLists();
	}

	public void redrawChart() {
		// drawing only: nothing to keep
	}

	public void setIndicators(List<String> objects) {
		state.put("indicators", objects);
	}
}
