/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget.chart;

import cn.com.drabevia.adore.widget.Container;

import java.util.List;

public class PieChart extends EChart {
	public PieChart(Container parent, int style) {
		super(parent, style);
	}

	public void addEntries(List<String> objects) {
		state.appendAll("entries", objects);
	}

	public void clearData() {
		state.clearLists();
	}

	public void redrawChart() {
		// drawing only: nothing to keep
	}

	public void setColorList(List<String> colorList) {
		state.put("colorList", colorList);
	}

	public void setDataName(String dataName) {
		state.put("dataName", dataName);
	}

	public void setmyRadius(List<String> myRadius) {
		state.put("myRadius", myRadius);
	}
}
