/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget.chart;

import cn.com.drabevia.adore.widget.Container;

import java.util.List;

public class BarChart extends EChart {
	public BarChart(Container parent, int style) {
		super(parent, style);
	}

	public void addEntriesWithIdentify(List<List<String>> objectLists) {
		state.appendAll("entriesWithIdentify", objectLists);
	}

	public void addEntriesWithoutIdentify(List<List<String>> objectLists) {
		state.appendAll("entriesWithoutIdentify", objectLists);
	}

	public void clearData() {
		state.clearLists();
	}

	public void redrawChart() {
		// drawing only: nothing to keep
	}

	public void setAlign(String align) {
		state.put("align", align);
	}

	public void setAxisLabel(String categoryAxisLabel, String dataAxisLabel) {
		state.put("categoryAxisLabel", categoryAxisLabel);
		state.put("dataAxisLabel", dataAxisLabel);
	}

	public void setBarMaxWidth(Integer barMaxWidth) {
		state.put("barMaxWidth", barMaxWidth);
	}

	public void setValueTypes(List<String> valueTypes) {
		state.put("valueTypes", valueTypes);
	}
}
